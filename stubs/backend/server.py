#!/usr/bin/env python3
"""Stand-in for the app's own backend (the MyService.svc web service, its upload folders and the
notify service), which can not be had: one small server that does the work from its input. It
stores what is posted in a JSON file and answers from what is stored.

Requests: POST or GET /MyService.svc/<FnName> (and /1.0/NotifyService.svc/<FnName>) with the
app's SOAP-like XML body, a form, a multipart upload or query parameters; the handler is chosen
by <FnName>. Files: GET /FileUpload/<folder>/<name>. Each module in handlers/ serves one part of
the app: HANDLERS maps function names to functions, PATHS maps path prefixes to functions.
Port: BIRDSBEEP_BACKEND_PORT (8085); data: BIRDSBEEP_BACKEND_DATA (/tmp/birdsbeep-backend).
"""
import importlib, json, os, pkgutil, sys, threading, traceback, urllib.parse
import xml.etree.ElementTree as ET
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

from handlers import DATA, PORT, file_path

HERE = os.path.dirname(os.path.abspath(__file__))


class Store:
    """Tables of rows kept in DATA/store.json (files: handlers.file_path)."""

    def __init__(self, path):
        self.path, self.lock = path, threading.RLock()
        self.tables = json.load(open(path)) if os.path.exists(path) else {}

    def table(self, name):
        return self.tables.setdefault(name, [])

    def save(self):
        with self.lock:
            tmp = self.path + ".tmp"
            json.dump(self.tables, open(tmp, "w"))
            os.replace(tmp, self.path)


class Request:
    """What a handler gets: params (body and query merged), files {name: (filename, bytes)},
    and the store."""

    def __init__(self, path, params, files, raw):
        self.path, self.params, self.files, self.raw = path, params, files, raw
        self.store = store

    def get(self, key, default=""):
        return self.params.get(key, default)


def parse_body(ctype, raw):
    params, files = {}, {}
    if not raw:
        return params, files
    if ctype.startswith("multipart/"):
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename():
                files[name] = (part.get_filename(), data)
            else:
                params[name] = data.decode("utf-8", "replace")
        return params, files
    text = raw.decode("utf-8", "replace").strip()
    if text.startswith("<"):
        root = ET.fromstring(text)
        params["_root"] = root.tag.split("}")[-1]
        for child in root:
            params[child.tag.split("}")[-1]] = (child.text or "").strip()
        return params, files
    if text.startswith("{"):
        return json.loads(text), files
    return {k: v[-1] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()}, files


HANDLERS, PATHS = {}, {}
store = Store(os.path.join(DATA, "store.json"))


def load_handlers():
    for mod in pkgutil.iter_modules([os.path.join(HERE, "handlers")]):
        m = importlib.import_module("handlers." + mod.name)
        HANDLERS.update(getattr(m, "HANDLERS", {}))
        PATHS.update(getattr(m, "PATHS", {}))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def do_HEAD(self):
        self.handle_any(head=True)

    def reply(self, status, body, ctype="application/json; charset=utf-8", head=False):
        if isinstance(body, (dict, list)):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def handle_any(self, head=False):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        # The app appends "Name=value&..." right after "...Fn?" or, for some calls, after the path.
        query = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            params, files = parse_body(self.headers.get("Content-Type", ""), raw)
            params = {**query, **params}
            req = Request(path, params, files, raw)
            if path.startswith("/FileUpload/"):
                folder, _, name = path[len("/FileUpload/"):].rpartition("/")
                f = file_path(folder, name)
                if not os.path.isfile(f):
                    return self.reply(404, {"error": "not found"}, head=head)
                return self.reply(200, open(f, "rb").read(), "application/octet-stream", head)
            for prefix, fn in PATHS.items():
                if path.startswith(prefix):
                    return self.answer(fn(req), head)
            name = path.rstrip("/").rsplit("/", 1)[-1]
            if ".svc/" in path and name in HANDLERS:
                return self.answer(HANDLERS[name](req), head)
            self.reply(404, {"error": "no handler for " + path}, head=head)
        except Exception as e:
            traceback.print_exc()
            self.reply(500, {"error": str(e)}, head=head)

    def answer(self, result, head):
        store.save()
        if isinstance(result, tuple):
            body, ctype = result
            return self.reply(200, body, ctype, head)
        self.reply(200, "" if result is None else result, head=head)

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + (fmt % args) + "\n")


if __name__ == "__main__":
    os.makedirs(DATA, exist_ok=True)
    load_handlers()
    print("backend stand-in on 127.0.0.1:%d, %d functions, data in %s" % (PORT, len(HANDLERS), DATA), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
