"""Stands in for the sign-up part of the app's backend (MyService.svc): users and their devices,
the verification SMS and call, and the sticker catalogue (junior invitations: juniors.py).

Tables: users {JID, Username, Countrycode, FirstName, LastName, DOB, CurrentStatus,
SubscriptionPlan ("0", the unpaid plan, for every new user), UserType}; devices {Jid,
DeviceIdentifier, ...what RegisterDevice posts}; verification {MobileNo, Code, Via, Text, Time};
smilies {ImageName, Category, Active, UpdatedDate}: media.STICKERS, whose images media.py lays in.
A run reads the last verification text sent to a number with GET /verification/<number>.
"""
import json, time
from datetime import datetime

from . import bare
from .media import STICKERS

SMS_TEXT = "Your BirdsBeep Verification Code is:   %s"
DATE = "%m/%d/%Y %H:%M:%S"


def user(store, jid):
    jid = bare(jid)
    return next((u for u in store.table("users") if u["JID"] == jid), None)


def response(value):
    return {"Response": value}


def GetUserDetailByJid(req):
    return user(req.store, req.get("JID")) or "[]"


def FillUserInfo(req):
    data = json.loads(req.get("JData") or "{}")
    RegisterDevice(req, data["jid"])
    if user(req.store, data["jid"]):
        return response("2")
    req.store.table("users").append({"JID": bare(data["jid"]), "Username": data["username"],
        "Countrycode": req.get("Countrycode"), "FirstName": "", "LastName": "", "DOB": "",
        "CurrentStatus": "1", "SubscriptionPlan": "0", "UserType": "1"})
    return response("1")


def updateProfiel(req):
    """updateProfiel and, for a new sign-up, setProfileDetails: the names, birth date and type of
    the user whose number is "mobile"."""
    u = next((u for u in req.store.table("users") if u["Username"] == req.get("mobile")), None)
    if not u:
        return response("0")
    u.update({"FirstName": req.get("firstname"), "LastName": req.get("lastname"),
        "DOB": req.get("dob"), "UserType": req.get("UserType", u["UserType"])})
    return response("1")


def RegisterDevice(req, jid=None):
    fields = {k: v for k, v in req.params.items() if k not in ("_root", "JData")}
    fields["Jid"] = bare(jid or req.get("Jid"))
    rows = [d for d in req.store.table("devices") if d["Jid"] == fields["Jid"]
            and d.get("DeviceIdentifier") == fields.get("DeviceIdentifier", d.get("DeviceIdentifier"))]
    for d in rows:
        d.update(fields)
    if not rows:
        req.store.table("devices").append(fields)
    return response("1")


def ManageCurrentStatus(req):
    u = user(req.store, req.get("JID"))
    if not u:
        return response("0")
    u["CurrentStatus"] = req.get("CurrentStatus")
    return response("1")


def verification(via):
    def send(req):
        number, code = req.get("MobileNo"), req.get("Code")
        if not number or not code:
            return response("0")
        req.store.table("verification").append({"MobileNo": number, "Code": code, "Via": via,
            "Text": SMS_TEXT % code, "Time": time.time()})
        return response("1")
    return send


def last_verification(req):
    number = req.path.rstrip("/").rsplit("/", 1)[-1]
    sent = [m for m in req.store.table("verification") if m["MobileNo"] == number]
    return sent[-1] if sent else "{}"


def catalogue(req):
    """The stickers; the first call lists the catalogue."""
    smilies = req.store.table("smilies")
    if not smilies:
        now = datetime.now().strftime(DATE)
        smilies.extend({"ImageName": name, "Category": category, "Active": True, "UpdatedDate": now}
                       for category, name in STICKERS)
    return smilies


def GetSmileiesWithCategory(req):
    result = []
    for s in catalogue(req):
        if s["Active"]:
            if not result or result[-1]["<Category>k__BackingField"] != s["Category"]:
                result.append({"<Category>k__BackingField": s["Category"], "<Items>k__BackingField": []})
            # the fields FragmentSticker reads: the name without ".png" is the tooltip it keys by
            result[-1]["<Items>k__BackingField"].append({"ImageName": s["ImageName"], "CategoryType": s["Category"],
                "ToolTip": s["ImageName"].rsplit(".", 1)[0], "Active": s["Active"], "IsDelete": False})
    return result


def updateStickers(req):
    since = datetime.strptime(req.get("Date").split(".")[0], DATE)
    changed = [s for s in catalogue(req) if datetime.strptime(s["UpdatedDate"], DATE) > since]
    latest = max([s["UpdatedDate"] for s in changed] or [req.get("Date")], key=lambda d: datetime.strptime(d.split(".")[0], DATE))
    return {"Imagelist": [{"ImageName": s["ImageName"], "Active": s["Active"]} for s in changed], "UpdatedDate": latest}


HANDLERS = {
    "GetUserDetailByJid": GetUserDetailByJid, "FillUserInfo": FillUserInfo, "updateProfiel": updateProfiel,
    "setProfileDetails": updateProfiel,
    "RegisterDevice": RegisterDevice, "ManageCurrentStatus": ManageCurrentStatus,
    "sendSmsVerification": verification("sms"), "sendCallVerification": verification("call"),
    "GetSmileiesWithCategory": GetSmileiesWithCategory,
    "updateStickers": updateStickers,
}
PATHS = {"/verification/": last_verification}
