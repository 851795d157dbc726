-- The XMPP server of a local run: Debian's prosody on loopback, in the foreground, with its
-- data under BIRDSBEEP_PROSODY_DATA (tools/servers.sh sets it). Users register in-band; groups
-- are MUC rooms on conference.localhost; blocking uses privacy lists (prosody-modules).
local data = os.getenv("BIRDSBEEP_PROSODY_DATA") or "/tmp/birdsbeep-prosody"

daemonize = false
run_as_root = true
certificates = data
pidfile = data .. "/prosody.pid"
data_path = data
log = { info = data .. "/prosody.log", error = data .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard"; "register";
	"ping"; "offline"; "privacy_lists";
}
modules_disabled = { "s2s"; "tls" }

authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
storage = "internal"

VirtualHost "localhost"

Component "conference.localhost" "muc"
	restrict_room_creation = false
