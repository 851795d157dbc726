"""One module per part of the app; server.py loads each one's HANDLERS and PATHS."""
