"""Junior (parental) accounts and importing from another device, for the backend stand-in.

A parent's request for a junior is a row of "juniors" (id, ParentID, Jid, Subscription: "0" waiting,
"1" accepted, "2" declined). A junior's contacts wait for the parent in "junior_contacts" (made from
the phone book the junior synced) and the groups a junior made in "junior_groups" (IsApprove "0",
"1", "2"); the boundary the parent draws on the boundary page is kept in "boundaries". Importing
copies what another device backed up (its phone book, the album, the profile picture) when that
device's auto backup allows it.

Read from the other parts: "users" (sign-up: JID, FirstName, LastName, SubscriptionPlan, which
this part sets to "2" for an accepted junior and back to "0"), "devices" (RegisterDevice: Jid,
DeviceID, DeviceIdentifier, DeviceName), "backup_settings" (Jid, DeviceID, enabled, enablecontact,
enableAlbum, enableprofile), "phonebook" (MyJID, DeviceID, JID, FirstName as the app sends it in
Base64, LastName, PhNo), the album ("album_images", files UserAlbum/<jid>/<name>.jpg) and the
profile pictures UsersImage/<number>.png. The groups part adds the "junior_groups" rows.
"""
import html, os, shutil, urllib.parse, uuid

from . import bare, file_path, next_id, put, unbase64
from .album import tick
from .media import distance
from .signup import user

GROUP_FIELDS = ("roomid", "roomname", "adminid", "GroupID", "Title")


def number(jid):
    return bare(jid).split("@")[0]


def name(store, jid):
    u = user(store, jid) or {}
    return ("%s %s" % (u.get("FirstName") or "", u.get("LastName") or "")).strip() or number(jid)


def set_plan(store, jid, plan):
    u = user(store, jid)
    if u:
        u["SubscriptionPlan"] = plan


def set_subscription_plan(req):
    """SetSubscriptionPlan: called by no screen of the app, only by a test's own request, as the
    purchase that this stand-in doesn't have: the user's plan becomes SubscriptionPlan."""
    set_plan(req.store, req.get("JID"), req.get("SubscriptionPlan"))
    return {"Response": "1"}


def sub_json(s):
    return {k: str(s[k]) for k in ("id", "ParentID", "Jid", "Subscription")}


def requests(store, parent=None, junior=None):
    return [s for s in store.table("juniors") if parent in (None, s["ParentID"]) and junior in (None, s["Jid"])]


def make_request(req, invite=False):
    """MakeJuniorRequest: "1" asked, "0" not on BirdsBeep, "2" another parent's request waits,
    "3" bad input, "4" already this parent's junior, "5" someone else's junior."""
    parent, junior = bare(req.get("ParentJID")), bare(req.get("JrJid"))
    if not parent or "@" not in junior or parent == junior:
        return {"Response": "3"}
    with req.store.lock:
        for s in requests(req.store, junior=junior):
            if s["ParentID"] != parent and s["Subscription"] in ("0", "1"):
                return {"Response": "5" if s["Subscription"] == "1" else "2"}
        if not invite and not user(req.store, junior):
            return {"Response": "0"}
        mine = requests(req.store, parent, junior)
        if mine and mine[0]["Subscription"] == "1":
            return {"Response": "4"}
        if mine:
            mine[0]["Subscription"] = "0"
        else:
            rows = req.store.table("juniors")
            rows.append({"id": next_id(rows, "id"), "ParentID": parent, "Jid": junior, "Subscription": "0"})
    return {"Response": "1"}


def invite_non_bb(req):
    """InviteNonBBJunior: the request waits for the number to sign up, whose sign-up then finds it."""
    make_request(req, invite=True)
    return [sub_json(s) for s in requests(req.store, parent=bare(req.get("ParentJID")))]


def pending_contacts(store, junior):
    """The junior's contact requests: one per BirdsBeep user in the phone book the junior synced."""
    rows = store.table("junior_contacts")
    with store.lock:
        known = {r["ContactID"] for r in rows if r["JuniorJID"] == junior}
        for c in store.table("phonebook"):
            jid = bare(c.get("JID"))
            if bare(c.get("MyJID")) == junior and jid not in known and user(store, jid):
                known.add(jid)
                rows.append({"id": next_id(rows, "id"), "JuniorJID": junior, "ContactID": jid, "IsApprove": "0"})
    return [r for r in rows if r["JuniorJID"] == junior]


def groups(store, junior):
    return [g for g in store.table("junior_groups") if g["JuniorJID"] == junior]


def invited_list(req):
    """GetInvitedJuniorList: the parent's requests, with each junior's waiting contacts and groups."""
    out = []
    for s in requests(req.store, parent=bare(req.get("ParentJID"))):
        out.append({"Name": name(req.store, s["Jid"]), "Subscription": sub_json(s),
                    "PendingContactsCount": sum(r["IsApprove"] == "0" for r in pending_contacts(req.store, s["Jid"])),
                    "PendingGroupCount": sum(g["IsApprove"] == "0" for g in groups(req.store, s["Jid"]))})
    return out


def invitation_list(req):
    """InvitationListforJunior: the requests for this junior that it has not declined."""
    return [{"Name": name(req.store, s["ParentID"]), "Subscription": sub_json(s)}
            for s in requests(req.store, junior=bare(req.get("JuniorJID"))) if s["Subscription"] != "2"]


def approve(req):
    """ApproveRequest: the junior accepts ("1") or declines ("2") the parent's request."""
    junior, answer = bare(req.get("JrJid")), req.get("Subscribe").strip()
    mine = requests(req.store, bare(req.get("ParentJID")), junior)
    for s in mine:
        s["Subscription"] = answer
    if mine and answer == "1":
        set_plan(req.store, junior, "2")
    return {"Response": "1" if mine else "0"}


def check_junior(req):
    """CheckJuniorAccount: "1" when the user is someone's junior, else "2"."""
    accepted = [s for s in requests(req.store, junior=bare(req.get("ContactID"))) if s["Subscription"] == "1"]
    return {"Response": "1" if accepted else "2"}


def remove(req):
    """RemoveJrAccount: the parent lets the junior go; its waiting contacts and groups go too."""
    parent, junior = bare(req.get("ParentJID")), bare(req.get("JrJid"))
    mine = requests(req.store, parent, junior)
    with req.store.lock:
        for table, key in (("juniors", "Jid"), ("junior_contacts", "JuniorJID"), ("junior_groups", "JuniorJID")):
            rows = req.store.table(table)
            rows[:] = [r for r in rows if r[key] != junior or (table == "juniors" and r["ParentID"] != parent)]
        if mine and mine[0]["Subscription"] == "1":
            set_plan(req.store, junior, "0")
    return {"Response": "1" if mine else "0"}


def all_pending(req):
    """GetAllPandingRequest: the junior's contact requests and the junior's parent."""
    junior = bare(req.get("JID"))
    parents = [s["ParentID"] for s in requests(req.store, junior=junior) if s["Subscription"] == "1"]
    return {"AllRequest": [{k: str(r[k]) for k in ("id", "ContactID", "IsApprove")} for r in pending_contacts(req.store, junior)],
            "JuniorDetail": {"Jid": junior, "ParentID": parents[0] if parents else ""}}


def contact_approval(req):
    """ContactApproval: the parent allows ("1") or blocks ("2") a junior's contact."""
    mine = [r for r in req.store.table("junior_contacts") if str(r["id"]) == req.get("RequestId").strip()]
    for r in mine:
        r["IsApprove"] = req.get("IsApproval").strip()
    return {"Response": "1" if mine else "0"}


def pending_groups(req):
    """GetPendingGroupList: the groups the junior made, each with the parent's answer."""
    return [{"IsApprove": g["IsApprove"], "Group": {k: g[k] for k in GROUP_FIELDS}}
            for g in groups(req.store, bare(req.get("JuniorJID")))]


def group_approval(req):
    """GroupApproval: the parent allows ("1") or declines ("2") a junior's group, by its room id."""
    mine = [g for g in req.store.table("junior_groups") if g["roomid"] == req.get("GroupId").strip()]
    for g in mine:
        g["IsApprove"] = req.get("IsApproval").strip()
    return {"Response": "1" if mine else "0"}


def devices(req):
    """GetDevices: the devices the number signed in on, one each."""
    jid, seen, out = bare(req.get("JID")), set(), []
    for d in req.store.table("devices"):
        if bare(d.get("Jid")) == jid and d.get("DeviceIdentifier") not in seen:
            seen.add(d.get("DeviceIdentifier"))
            out.append({"JID": jid, "DeviceID": d.get("DeviceID", ""), "DeviceIdentifier": d.get("DeviceIdentifier", ""),
                        "DeviceName": d.get("DeviceName", ""), "DeviceType": d.get("DeviceType", "")})
    return out


def copy_album(store, other, me):
    """Copies the other account's album pictures into this account's album, kept as the album part
    keeps them: "album_images" rows stamped by its clock, files UserAlbum/<jid>/<name>.jpg."""
    images, count = store.table("album_images"), 0
    for i in [i for i in images if i["JID"] == other and not i["IsDelete"]]:
        copy = uuid.uuid4().hex
        shutil.copyfile(file_path("UserAlbum/" + other, i["ImageName"] + ".jpg"),
                        file_path("UserAlbum/" + me, copy + ".jpg"))
        now = tick(store)
        images.append({"ImageId": next_id(images, "ImageId"), "JID": me, "ImageName": copy,
                       "Created": now, "Updated": now, "IsDelete": 0})
        count += 1
    return count


def import_data(req):
    """ImportData: brings to SourceJid what DestinationJid's device DeviceID backed up: source 0
    all, 1 the phone book, 2 the album, 3 the profile picture. Without an enabled auto backup on
    that device the answer is {"ReturnResult": "0"} only."""
    store, what = req.store, req.get("source").strip()
    me, other, device = bare(req.get("SourceJid")), bare(req.get("DestinationJid")), req.get("DeviceID").strip()
    backup = [b for b in store.table("backup_settings") if bare(b.get("Jid")) == other and b.get("DeviceID") == device]
    if not backup or backup[-1].get("enabled") != "1":
        return {"ReturnResult": "0"}
    allowed = backup[-1]
    out = {"ReturnResult": "1", "PhoneBookContacts": "0", "BBContacts": None, "AlbumImportResult": "0", "profileImportResult": "0"}
    with store.lock:
        if what in ("0", "1") and allowed.get("enablecontact") == "1":
            book = [c for c in store.table("phonebook") if bare(c.get("MyJID")) == other and c.get("DeviceID") == device]
            out["PhoneBookContacts"] = str(len(book))
            out["BBContacts"] = [{"FirstName": html.unescape(unbase64(c.get("FirstName")).decode("utf-8", "replace")),
                                  "LastName": c.get("LastName", ""), "MobileNo": number(c["JID"])}
                                 for c in book if user(store, bare(c.get("JID")))]
        if what in ("0", "2") and allowed.get("enableAlbum") == "1":
            out["AlbumImportResult"] = str(copy_album(store, other, me))
        picture = file_path("UsersImage", number(other) + ".png")
        if what in ("0", "3") and allowed.get("enableprofile") == "1" and os.path.isfile(picture):
            shutil.copyfile(picture, file_path("UsersImage", number(me) + ".png"))
            out["profileImportResult"] = "1"
    return out


def number_or_none(text):
    try:
        return float(text)
    except (TypeError, ValueError):
        return None


def boundary_page(req):
    """The boundary page (JrBoundary.htm?Jid=&ParentID=&lt=&ln=&Plt=&Pln=): the junior's last
    position, the parent's, and the boundary; posting Lat, Lng and Radius (metres) sets it."""
    jid, parent = bare(req.get("Jid")), bare(req.get("ParentID"))
    rows = req.store.table("boundaries")
    if "Radius" in req.params and jid and parent:
        with req.store.lock:
            put(rows, {"Jid": jid, "ParentID": parent, "Lat": float(req.get("Lat")), "Lng": float(req.get("Lng")),
                       "Radius": float(req.get("Radius"))}, "Jid")
    lat, lng = number_or_none(req.get("lt")), number_or_none(req.get("ln"))
    saved = [b for b in rows if b["Jid"] == jid]
    lines = ["Junior %s: %s" % (jid, "%s,%s" % (lat, lng) if lat is not None and lng is not None else "location not available"),
             "Parent: %s,%s" % (req.get("Plt"), req.get("Pln"))]
    if saved:
        b = saved[0]
        lines.append("Boundary: %s m around %s,%s" % (b["Radius"], b["Lat"], b["Lng"]))
        if lat is not None and lng is not None:
            inside = distance(lat, lng, b["Lat"], b["Lng"]) <= b["Radius"]
            lines.append("The junior is %s the boundary" % ("inside" if inside else "outside"))
    else:
        lines.append("No boundary set")
    query = urllib.parse.urlencode({k: req.get(k) for k in ("Jid", "ParentID", "lt", "ln", "Plt", "Pln")})
    page = ("<html><body><h1>Boundary</h1>%s<form method=\"post\" action=\"JrBoundary.htm?%s\">"
            "Centre <input name=\"Lat\" value=\"%s\"> <input name=\"Lng\" value=\"%s\"> "
            "Radius (m) <input name=\"Radius\" value=\"500\"> <input type=\"submit\" value=\"Save\"></form></body></html>"
            % ("".join("<p>%s</p>" % html.escape(l) for l in lines), html.escape(query),
               html.escape(req.get("lt")), html.escape(req.get("ln"))))
    return page, "text/html; charset=utf-8"


HANDLERS = {
    "MakeJuniorRequest": make_request,
    "InviteNonBBJunior": invite_non_bb,
    "GetInvitedJuniorList": invited_list,
    "InvitationListforJunior": invitation_list,
    "ApproveRequest": approve,
    "CheckJuniorAccount": check_junior,
    "RemoveJrAccount": remove,
    "GetAllPandingRequest": all_pending,
    "ContactApproval": contact_approval,
    "GetPendingGroupList": pending_groups,
    "GroupApproval": group_approval,
    "GetDevices": devices,
    "ImportData": import_data,
    "SetSubscriptionPlan": set_subscription_plan,
}
PATHS = {"/JrBoundary1-1/JrBoundary.htm": boundary_page}
