"""The backend's settings part: status texts, the profile picture, backup
settings and backup files, and the advertisements of the slideshow (a new user's profile:
sign-up's setProfileDetails).

Tables: status_history, backup_settings, advertisements. Files: UsersImage/<number>.png (the
profile pictures that other screens load) and Backup/<jid>/<file>.
"""
import time

from . import BASE, bare, file_path, next_id, put, unbase64

OK, FAILED = {"Response": "1"}, {"Response": "0"}


def save_status(req):
    """ChangeStatusActivity, ManageStatus: one more status text in the user's history."""
    jid = bare(req.get("JID"))
    if not jid:
        return FAILED
    req.store.table("status_history").append({"JID": jid, "Status": req.get("Status"), "Time": int(time.time() * 1000)})
    return OK


def upload_user_image(req):
    """ProfileActivity (root UploaduserImageInBytes): the Base64 picture of the number."""
    number, image = req.get("mobileno"), unbase64(req.get("data"))
    if not number or not image:
        return FAILED
    with open(file_path("UsersImage", number + ".png"), "wb") as f:
        f.write(image)
    return OK


def update_backup_settings(req):
    """Manage_Auto_Backup: which parts one device of the user backs up (1 on, 0 off)."""
    jid = bare(req.get("Jid"))
    if not jid:
        return FAILED
    put(req.store.table("backup_settings"), {
        "Jid": jid, "DeviceID": req.get("DeviceID"), "enabled": req.get("enabled"),
        "enablecontact": req.get("enablecontact"), "enableAlbum": req.get("enableAlbum"),
        "enableprofile": req.get("enableprofile")}, "Jid", "DeviceID")
    return OK


def upload_backup_file(req):
    """BackUpSdCard: the user's database backup, Base64; a new upload replaces the last."""
    jid, name, data = bare(req.get("Jid")), req.get("fileName"), unbase64(req.get("data"))
    if not jid or not name:
        return FAILED
    with open(file_path("Backup/" + jid, name), "wb") as f:
        f.write(data)
    return OK


def add_advertisment(req):
    """Not called by the app: how an advertiser puts an advert in (AdvertTitle, State, ImageUrl,
    RedirectUrl); the stand-in makes its ClickUrl."""
    table = req.store.table("advertisements")
    if not req.get("AdvertTitle") or not req.get("ImageUrl"):
        return FAILED
    ad_id = str(next_id(table, "Id"))
    table.append({"Id": ad_id, "AdvertTitle": req.get("AdvertTitle"), "State": req.get("State"),
                  "ImageUrl": req.get("ImageUrl"), "RedirectUrl": req.get("RedirectUrl"),
                  "ClickUrl": BASE + "MyService.svc/AdvertismentClick?Id=" + ad_id, "Clicks": 0})
    return {"Response": "1", "Id": ad_id}


def get_advertisment(req):
    """AdvertiseActivity: the adverts of the user's state, oldest first."""
    keys = ("AdvertTitle", "ImageUrl", "RedirectUrl", "ClickUrl")
    return [{k: a[k] for k in keys} for a in req.store.table("advertisements") if a["State"] == req.get("State")]


def advertisment_click(req):
    """SlideShowAdapter: counts a tap on the advert; "1" lets the app open its link."""
    for ad in req.store.table("advertisements"):
        if ad["Id"] == req.get("Id"):
            ad["Clicks"] += 1
            return OK
    return FAILED


HANDLERS = {
    "SaveStatus": save_status,
    "uploadUserImage": upload_user_image,
    "UpdateBackupSettings": update_backup_settings,
    "Uploadbackupfile": upload_backup_file,
    "AddAdvertisment": add_advertisment,
    "getAdvertisment": get_advertisment,
    "AdvertismentClick": advertisment_click,
}
