"""One module per part of the app; server.py loads each one's HANDLERS and PATHS. What several
parts use is here: where the data is kept, the backend's own address, stored files, jids, rows,
ids and Base64 texts."""
import base64, binascii, os

DATA = os.environ.get("BIRDSBEEP_BACKEND_DATA", "/tmp/birdsbeep-backend")
PORT = int(os.environ.get("BIRDSBEEP_BACKEND_PORT", "8085"))
BASE = "http://localhost:%d/" % PORT


def file_path(folder, name):
    """Where FileUpload/<folder>/<name> is kept: DATA/files/<folder>/<name>; makes the folder."""
    d = os.path.join(DATA, "files", folder)
    os.makedirs(d, exist_ok=True)
    return os.path.join(d, os.path.basename(name))


def bare(jid):
    """The jid without its resource."""
    return (jid or "").split("/")[0].strip()


def put(rows, row, *keys):
    """Adds the row in place of the one whose key fields are the same."""
    rows[:] = [r for r in rows if any(r.get(k) != row[k] for k in keys)]
    rows.append(row)


def next_id(rows, key):
    return max([int(r[key]) for r in rows] + [0]) + 1


def unbase64(text):
    """The bytes of a Base64 text (line breaks allowed); b"" for none or a broken one."""
    try:
        return base64.b64decode(text or "")
    except (binascii.Error, ValueError):
        return b""
