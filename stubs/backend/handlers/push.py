"""The notify service (Webservices.weburl, /1.0/NotifyService.svc/<Method>) of the push library:
a JSON body in, a JSON object with "Result" out. It keeps the devices that subscribe, their app
opens, configuration, tags and location, keyed by device id and app id."""

SVC = "/1.0/NotifyService.svc/"
NOT_TAGS = ("DeviceId", "AppID", "VersionNumber")


def find(req, table, **key):
    return next((r for r in req.store.table(table) if all(r.get(k) == v for k, v in key.items())), None)


def row(req, table, **key):
    """The stored row with these fields, made when there is none."""
    r = find(req, table, **key)
    if r is None:
        r = dict(key)
        req.store.table(table).append(r)
    return r


def device(req):
    return {"DeviceId": req.get("DeviceId"), "AppID": req.get("AppID")}


def subscribe(req):
    r = row(req, "push_devices", **device(req))
    r.update(req.params)
    return "Subscribed" if r.get("IsRegister") in (True, "true") else "Unsubscribed"


def unsubscribe(req):
    r = find(req, "push_devices", **device(req))
    if r is None or r.get("IsRegister") not in (True, "true"):
        return "Not subscribed"
    r["IsRegister"] = False
    return "Unsubscribed"


def app_open_log(req):
    opens = req.store.table("push_opens")
    opens.append(device(req))
    return str(sum(1 for o in opens if o == device(req)))


def save_configuration(req):
    row(req, "push_configs", **device(req))["VersionNumber"] = req.get("VersionNumber")
    return "Saved"


def save_tag(req):
    """Keeps each tag that has a value; answers the names of those without one (skipped)."""
    tags = row(req, "push_tags", **device(req)).setdefault("tags", {})
    skipped = []
    for name, value in req.params.items():
        if name in NOT_TAGS:
            continue
        if value is None or str(value) in ("", "null"):
            skipped.append(name)
        else:
            tags[name] = value
    return ",".join(sorted(skipped))


def get_tags(req):
    return (find(req, "push_tags", **device(req)) or {}).get("tags", {})


def save_location(req):
    r = row(req, "push_locations", DeviceID=req.get("DeviceID"), APPCode=req.get("APPCode"))
    r.update(LAT=req.get("LAT"), LNG=req.get("LNG"), DeviceType=req.get("DeviceType"))
    return "Saved"


METHODS = {
    "Subscribe": subscribe, "UnSubscribe": unsubscribe, "AppOpenLog": app_open_log,
    "SaveApplicationConfiguration": save_configuration, "SaveTag": save_tag, "GetTags": get_tags,
    "SaveLocation": save_location,
}


def notify(req):
    method = req.path[len(SVC):].strip("/")
    if method not in METHODS:
        raise KeyError("no notify method " + method)
    with req.store.lock:
        return {"Result": METHODS[method](req)}


PATHS = {SVC: notify}
