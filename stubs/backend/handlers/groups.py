"""Groups, the phone book and the private lists, for the backend stand-in.

A group (a chat room on the XMPP server) is a row of "groups" (roomid, roomname, createdate,
modificationdate, maxuser, changesub, roomstatus, adminid, Isprivate, Rating, GroupID) with its
members in "group_members" (roomid, jid, isadmin, isdeleted, isJioned) and its ratings in
"group_ratings" (roomid, jid, rate, comment); Rating is the mean of the ratings. A group that a
junior makes also waits for the parent in "junior_groups" (the juniors part answers
GetPendingGroupList and GroupApproval from it). The synced phone book goes to "phonebook" (MyJID,
DeviceID, JID, FirstName, LastName, PhNo). Read from the other parts: "users" (sign-up: JID, DOB),
"juniors" and "junior_contacts" (juniors).
Answers that the app reads with quotes swapped ("{'Response':'1'}") come as such a JSON string.
"""
import json, time
from datetime import datetime, timezone

from . import bare, next_id, put

ROOM_FIELDS = ("roomid", "roomname", "createdate", "modificationdate", "maxuser", "changesub",
               "roomstatus", "adminid", "Isprivate", "Rating", "GroupID")
MEMBER_FIELDS = ("roomid", "jid", "isadmin", "isdeleted", "isJioned")


def quoted(answer):
    return json.dumps(json.dumps(answer).replace('"', "'"))


def room_of(store, roomid):
    return next((g for g in store.table("groups") if g["roomid"] == roomid), None)


def members_of(store, roomid):
    return [m for m in store.table("group_members") if m["roomid"] == roomid]


def is_junior(store, jid):
    return any(s["Jid"] == jid and s["Subscription"] == "1" for s in store.table("juniors"))


def detail(store, room):
    return {"room": {k: room[k] for k in ROOM_FIELDS},
            "roomParticipants": [{k: m[k] for k in MEMBER_FIELDS} for m in members_of(store, room["roomid"])]}


def put_members(store, members):
    rows = store.table("group_members")
    for m in members:
        put(rows, {"roomid": m.get("roomid", ""), "jid": bare(m.get("jid")), "isadmin": m.get("isadmin", "0"),
                   "isdeleted": m.get("isdeleted", "1"), "isJioned": m.get("isJioned", "0")}, "roomid", "jid")


def create_group(req):
    """CreateGroup: "1" stored, "2" stored and waiting for the junior's parent, "3" with the
    participants that are juniors (who can't be invited), "0" the room exists or is missing."""
    data = json.loads(req.get("JData") or "{}")
    room, members = data.get("room") or {}, data.get("roomParticipants") or []
    store, roomid = req.store, room.get("roomid", "")
    with store.lock:
        if not roomid or room_of(store, roomid):
            return quoted({"Response": "0"})
        juniors = [bare(m.get("jid")) for m in members if m.get("isadmin") != "1" and is_junior(store, bare(m.get("jid")))]
        if juniors:
            return quoted({"Response": "3", "Junior": juniors})
        groups = store.table("groups")
        admin = bare(room.get("adminid"))
        row = {"roomid": roomid, "roomname": room.get("roomname", ""), "createdate": str(int(time.time() * 1000)),
               "modificationdate": "", "maxuser": room.get("maxuser", "50"), "changesub": room.get("changesub", "1"),
               "roomstatus": room.get("roomstatus", "1"), "adminid": admin,
               "Isprivate": room.get("IsPrivate", "false"), "Rating": "0",
               "GroupID": str(next_id(groups, "GroupID"))}
        groups.append(row)
        put_members(store, members)
        if is_junior(store, admin):
            store.table("junior_groups").append({"JuniorJID": admin, "roomid": roomid, "roomname": row["roomname"],
                "adminid": admin, "GroupID": row["GroupID"], "Title": row["roomname"], "IsApprove": "0"})
            return quoted({"Response": "2"})
    return quoted({"Response": "1"})


def group_detail(req):
    """Groupdetail: the room and its members; {} for an unknown room."""
    room = room_of(req.store, req.get("RID").strip())
    return detail(req.store, room) if room else {}


def rate_group(req):
    """RateGroup: the user's rating and comment replace the earlier ones; Rating is the mean."""
    store, roomid, jid = req.store, req.get("GroupID").strip(), bare(req.get("Jid"))
    room = room_of(store, roomid)
    if not room or not jid:
        return quoted({"Response": "0"})
    with store.lock:
        rows = store.table("group_ratings")
        put(rows, {"roomid": roomid, "jid": jid, "rate": float(req.get("IsRate") or 0), "comment": req.get("Comment")},
            "roomid", "jid")
        rates = [r["rate"] for r in rows if r["roomid"] == roomid]
        room["Rating"] = str(round(sum(rates) / len(rates), 1))
    return quoted({"Response": "1"})


def search_group(req):
    """SearchGroup: the public groups whose name contains the keyword, ignoring case."""
    word = req.get("Keyword").strip().lower()
    return [{k: g[k] for k in ROOM_FIELDS} for g in req.store.table("groups")
            if word in g["roomname"].lower() and g["Isprivate"] != "true"]


def all_groups(req):
    """getAllGroups?JID=: every group the user is a member of, with its members and the parent's
    answer for a junior's group ("" for the others)."""
    jid, store = bare(req.get("JID")), req.store
    waiting = {g["roomid"]: g["IsApprove"] for g in store.table("junior_groups")}
    rooms = {m["roomid"] for m in store.table("group_members") if m["jid"] == jid}
    return [dict(detail(store, g), IsApprove=waiting.get(g["roomid"], "")) for g in store.table("groups")
            if g["roomid"] in rooms]


def update_participants(req):
    """UpdateGroupParticipant: adds the members (or updates them) to groups that exist."""
    members = json.loads(req.get("JData") or "{}").get("roomParticipants") or []
    known = [m for m in members if room_of(req.store, m.get("roomid"))]
    with req.store.lock:
        put_members(req.store, known)
    return quoted({"Response": "1" if members and len(known) == len(members) else "0"})


def delete_participants(req):
    """DeleteGroupParticipant: the members leave their groups."""
    members = json.loads(req.get("JData") or "{}").get("roomParticipants") or []
    gone = {(m.get("roomid"), bare(m.get("jid"))) for m in members}
    rows = req.store.table("group_members")
    with req.store.lock:
        before = len(rows)
        rows[:] = [r for r in rows if (r["roomid"], r["jid"]) not in gone]
    return quoted({"Response": "1" if len(rows) < before else "0"})


def joined_status(req):
    """UpdateGroupJoinedStatus: the member has joined the room."""
    mine = [m for m in members_of(req.store, req.get("roomID").strip()) if m["jid"] == bare(req.get("JID"))]
    for m in mine:
        m["isJioned"] = "1"
    return quoted({"Response": "1" if mine else "0"})


def private_list(req):
    """GetPrivateList: a junior's contacts as the parent answered them ("BlockedList", JrBlocked
    for those the parent blocked) and those still waiting for the parent ("Notpermitted")."""
    rows = [r for r in req.store.table("junior_contacts") if r["JuniorJID"] == bare(req.get("JID"))]
    return {"BlockedList": [{"JID": r["ContactID"], "JrBlocked": r["IsApprove"] == "2"} for r in rows],
            "Notpermitted": [r["ContactID"] for r in rows if r["IsApprove"] == "0"]}


def dotnet_date(dob):
    """The birth date (MM/dd/yyyy, as the profile screen sends it) as the app reads it,
    "/Date(<ms>+0000)/" (noon UTC of the day); "" if none."""
    try:
        day = datetime.strptime((dob or "").strip(), "%m/%d/%Y").replace(hour=12, tzinfo=timezone.utc)
    except ValueError:
        return ""
    return "/Date(%d+0000)/" % int(day.timestamp() * 1000)


def sync_phonebook(req):
    """SyncPhonebookContactV2: keeps the device's phone book (JData) and answers with the numbers
    in it that use the app, each with its birth date."""
    me, device = bare(req.get("MyJID")), req.get("DeviceID").strip()
    contacts = json.loads(req.get("JData") or "[]")
    users = {u["JID"]: u for u in req.store.table("users")}
    rows, out = req.store.table("phonebook"), []
    with req.store.lock:
        for c in contacts:
            jid = bare(c.get("JID"))
            put(rows, {"MyJID": me, "DeviceID": device, "JID": jid, "FirstName": c.get("FirstName", ""),
                       "LastName": c.get("LastName", ""), "PhNo": c.get("PhNo", "")}, "MyJID", "DeviceID", "JID")
            if jid in users and jid != me:
                out.append({"JID": jid, "Dob": dotnet_date(users[jid].get("DOB"))})
    return out


HANDLERS = {
    "CreateGroup": create_group,
    "Groupdetail": group_detail,
    "RateGroup": rate_group,
    "SearchGroup": search_group,
    "getAllGroups": all_groups,
    "UpdateGroupParticipant": update_participants,
    "DeleteGroupParticipant": delete_participants,
    "UpdateGroupJoinedStatus": joined_status,
    "GetPrivateList": private_list,
    "SyncPhonebookContactV2": sync_phonebook,
}
