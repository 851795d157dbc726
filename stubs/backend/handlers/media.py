"""Chat media: file upload (MyService.svc/UploadFile, into FileUpload/Storage, which server.py
serves back), the images of a small catalogue of stickers (which sign-up's GetSmileiesWithCategory
lists) and gifts (FileUpload/Smilies/<name>.png, FileUpload/Gif/<name>.gif, one solid colour each,
taken from the name), a stand-in for the YouTube
search API (/youtube/v3/search, thumbnails under /youtube/thumb/) and for Foursquare's venue search
(/v2/venues/search), both answering from a small catalogue of their own."""
import hashlib, math, os, struct, zlib

from . import BASE, file_path

# category, image name
STICKERS = [("Fun", "party.png"), ("Fun", "heart.png"), ("Fun", "thumbsup.png"),
            ("Faces", "laugh.png"), ("Faces", "wink.png"), ("Faces", "cool.png")]
GIFTS = ["balloons.gif", "cake.gif", "flowers.gif"]

VIDEOS = [
    ("gtr1LessonA1", "Guitar lesson for beginners", "First chords on an acoustic guitar"),
    ("gtr2SoloB22x", "Blues guitar solo", "A slow blues in A, played live"),
    ("cook1PastaC3", "Fresh pasta at home", "Flour, eggs and a rolling pin"),
    ("cook2BreadD4", "Sourdough bread", "Starter, dough and baking"),
    ("trav1AlpsE55", "Hiking in the Alps", "Three days from hut to hut"),
    ("news1SpaceF6", "Rocket launch", "A night launch seen from the beach"),
]

RADIUS = 5000  # metres around the asked position that the venue search looks
# name, address, latitude, longitude
VENUES = [
    ("Brandenburger Tor", "Pariser Platz", 52.516275, 13.377704),
    ("Reichstag", "Platz der Republik 1", 52.518620, 13.376187),
    ("Tiergarten", "Strasse des 17. Juni", 52.514500, 13.350100),
    ("Alexanderplatz", "Alexanderplatz 1", 52.521918, 13.413215),
    ("Gendarmenmarkt", "Gendarmenmarkt", 52.513576, 13.392613),
    ("Tour Eiffel", "Champ de Mars, 5 Avenue Anatole France", 48.858370, 2.294481),
    ("Louvre", "Rue de Rivoli", 48.860611, 2.337644),
]


def colour(name):
    return hashlib.md5(name.encode()).digest()[:3]


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + rgb * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def gif(width, height, rgb):
    # LZW with 3-bit codes: a clear code (4) before every two pixels keeps the code size fixed.
    codes = []
    for i in range(width * height):
        if i % 2 == 0:
            codes.append(4)
        codes.append(0)
    codes.append(5)
    bits = sum(c << (3 * i) for i, c in enumerate(codes))
    data = bits.to_bytes((3 * len(codes) + 7) // 8, "little")
    blocks = b"".join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255))
    return (b"GIF89a" + struct.pack("<HHBBB", width, height, 0x80, 0, 0) + rgb + b"\0\0\0"
            + b"," + struct.pack("<HHHHB", 0, 0, width, height, 0) + b"\x02" + blocks + b"\0;")


def materialise():
    """Writes the catalogue's images where server.py serves FileUpload/<folder>/<name> from."""
    for folder, names, make in (("Smilies", [name for _, name in STICKERS], png), ("Gif", GIFTS, gif)):
        for name in names:
            path = file_path(folder, name)
            if not os.path.exists(path):
                with open(path, "wb") as f:
                    f.write(make(64, 64, colour(name)))


def upload_file(req):
    # a body cut short (the app cancels by dropping the connection) has no closing boundary
    if "file" not in req.files or not req.raw.rstrip().endswith(b"--"):
        return {"error": "no complete file"}
    filename, data = req.files["file"]
    path = file_path("Storage", filename)
    with open(path, "wb") as f:
        f.write(data)
    return {"name": os.path.basename(path), "size": len(data)}


def youtube_search(req):
    words = req.get("q").lower().split()
    limit = int(req.get("maxResults", "5") or 5)
    items = []
    for vid, title, description in VIDEOS:
        text = (title + " " + description).lower()
        if all(w in text for w in words):
            thumb = BASE + "youtube/thumb/%s.png" % vid
            items.append({"id": {"videoId": vid}, "snippet": {"title": title, "description": description,
                                                              "thumbnails": {"default": {"url": thumb}}}})
    return {"items": items[:limit]}


def youtube_thumb(req):
    return png(120, 90, colour(os.path.basename(req.path))), "image/png"


def distance(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def venues(req):
    try:
        lat, lng = (float(v) for v in req.get("ll").split(","))
    except ValueError:
        return {"meta": {"code": 400, "errorType": "param_error"}, "response": {}}
    found = sorted((distance(lat, lng, vlat, vlng), name, address, vlat, vlng)
                   for name, address, vlat, vlng in VENUES)
    result = [{"name": name, "location": {"address": address, "lat": vlat, "lng": vlng}}
              for d, name, address, vlat, vlng in found if d <= RADIUS]
    return {"meta": {"code": 200}, "response": {"venues": result}}


materialise()

HANDLERS = {"UploadFile": upload_file}
PATHS = {"/youtube/v3/search": youtube_search, "/youtube/thumb/": youtube_thumb, "/v2/venues/search": venues}
