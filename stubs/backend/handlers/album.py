"""Albums, for the backend stand-in: each user's album pictures, the comments on them, likes and
approval. A picture comes in as Base64 (UserImageUpload) and is kept as the file
FileUpload/UserAlbum/<jid>/<name>.jpg until it is removed; CheckAlbumUpdates lists the pictures of an album changed
after a date, each with all of its comments. Every change stamps the picture with a new, strictly
later UpdatedDate ("MM/dd/yyyy HH:mm:ss.fff", UTC), which the app sends back as its next UpDate.
"""
import json, os, time, uuid
from datetime import datetime, timezone

from . import bare, file_path, next_id, unbase64


def tick(store):
    """Now in milliseconds, later than every stamp given before."""
    clock = store.table("album_clock")
    if not clock:
        clock.append({"ms": 0})
    clock[0]["ms"] = max(int(time.time() * 1000), clock[0]["ms"] + 1)
    return clock[0]["ms"]


def stamp(ms):
    return datetime.fromtimestamp(ms // 1000, timezone.utc).strftime("%m/%d/%Y %H:%M:%S.") + "%03d" % (ms % 1000)


def since(text):
    try:
        return round(datetime.strptime(text.strip(), "%m/%d/%Y %H:%M:%S.%f").replace(tzinfo=timezone.utc).timestamp() * 1000)
    except ValueError:
        return 0


def find(rows, key, value):
    for r in rows:
        if str(r[key]) == str(value).strip():
            return r
    raise ValueError("no %s %s" % (key, value))


def touch(store, image_id):
    find(store.table("album_images"), "ImageId", image_id)["Updated"] = tick(store)


def upload(req):
    """Jid: the user's jid, or {"jid": ..., "username": ...} as JSON; data: the picture, Base64."""
    who = req.get("Jid").strip()
    if who.startswith("{"):
        who = json.loads(who).get("jid", "")
    data = unbase64(req.get("data"))
    if not bare(who) or not data:
        return {"Response": "0"}
    with req.store.lock:
        images = req.store.table("album_images")
        name = uuid.uuid4().hex
        with open(file_path("UserAlbum/" + bare(who), name + ".jpg"), "wb") as f:
            f.write(data)
        now = tick(req.store)
        images.append({"ImageId": next_id(images, "ImageId"), "JID": bare(who), "ImageName": name,
                       "Created": now, "Updated": now, "IsDelete": 0})
    return {"Response": "1"}


def comment_json(store, c, owner):
    likers = [l["Jid"] for l in store.table("album_likes") if l["CommentId"] == c["CommentId"]]
    return {"CommentId": c["CommentId"], "Comment": c["Comment"], "CommentByJid": c["CommentByJid"],
            "CommentDate": "/Date(%d+0000)/" % c["Date"], "IsApproved": c["IsApproved"],
            "IsLiked": bool(likers), "IsOwner": c["CommentByJid"] == owner, "IsDelete": c["IsDelete"],
            "Likes": [{"Jid": j} for j in likers]}


def check_updates(req):
    jid, after = bare(req.get("Jid")), since(req.get("UpDate"))
    with req.store.lock:
        images = sorted((i for i in req.store.table("album_images") if i["JID"] == jid and i["Updated"] > after),
                        key=lambda i: i["Updated"])
        return [{"ImageId": i["ImageId"], "ImageName": i["ImageName"], "JID": i["JID"],
                 "CreationDate": "/Date(%d+0000)/" % i["Created"], "UpdatedDate": stamp(i["Updated"]),
                 "IsDelete": i["IsDelete"],
                 "Comments": [comment_json(req.store, c, i["JID"]) for c in req.store.table("album_comments")
                              if c["ImageId"] == i["ImageId"]]} for i in images]


def save_comment(req):
    """Answers the new comment's id, as plain text."""
    with req.store.lock:
        image = find(req.store.table("album_images"), "ImageId", req.get("ImageID"))
        if image["IsDelete"]:
            raise ValueError("image %s was removed" % image["ImageId"])
        comments = req.store.table("album_comments")
        c = {"CommentId": next_id(comments, "CommentId"), "ImageId": image["ImageId"],
             "CommentByJid": bare(req.get("JID")), "Comment": req.get("Comment"),
             "IsApproved": req.get("IsApprove") == "1", "IsDelete": False, "Date": tick(req.store)}
        comments.append(c)
        if req.get("IsLike") == "1":
            req.store.table("album_likes").append({"CommentId": c["CommentId"], "Jid": c["CommentByJid"]})
        touch(req.store, image["ImageId"])
        return str(c["CommentId"]), "text/plain; charset=utf-8"


def remove_comment(req):
    with req.store.lock:
        c = find(req.store.table("album_comments"), "CommentId", req.get("CommentID"))
        c["IsDelete"] = True
        touch(req.store, c["ImageId"])
    return {"Response": "1"}


def like(req):
    """Jid or JID likes ("1") or stops liking ("0") the comment (IsLike, or IsLIke); answers its likers."""
    jid = bare(req.get("Jid") or req.get("JID"))
    liked = (req.get("IsLike") or req.get("IsLIke")) == "1"
    with req.store.lock:
        c = find(req.store.table("album_comments"), "CommentId", req.get("CommentID"))
        likes = req.store.table("album_likes")
        likes[:] = [l for l in likes if not (l["CommentId"] == c["CommentId"] and l["Jid"] == jid)]
        if liked:
            likes.append({"CommentId": c["CommentId"], "Jid": jid})
        touch(req.store, c["ImageId"])
        return [{"Jid": l["Jid"]} for l in likes if l["CommentId"] == c["CommentId"]]


def approve(req):
    """IsApprove "1" approves the comment; anything else rejects it, which removes it."""
    with req.store.lock:
        c = find(req.store.table("album_comments"), "CommentId", req.get("CommentID"))
        if req.get("IsApprove") == "1":
            c["IsApproved"] = True
        else:
            c["IsApproved"], c["IsDelete"] = False, True
        touch(req.store, c["ImageId"])
        owner = find(req.store.table("album_images"), "ImageId", c["ImageId"])["JID"]
        return [comment_json(req.store, c, owner)]


def remove_image(req):
    with req.store.lock:
        image = find(req.store.table("album_images"), "ImageId", req.get("ImgID"))
        if image["JID"] != bare(req.get("JID")):
            raise ValueError("image %s is not in the album of %s" % (image["ImageId"], req.get("JID")))
        image["IsDelete"] = 1
        touch(req.store, image["ImageId"])
        path = file_path("UserAlbum/" + image["JID"], image["ImageName"] + ".jpg")
        if os.path.exists(path):
            os.remove(path)
    return {"Response": "1"}


HANDLERS = {
    "UserImageUpload": upload,
    "CheckAlbumUpdates": check_updates,
    "SaveComment": save_comment,
    "RemoveComment": remove_comment,
    "ChangeCommentLikeStatus": like,
    "ChangeApproveStatus": approve,
    "RemoveImage": remove_image,
}
