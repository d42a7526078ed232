#!/usr/bin/env python3
"""Stand-in for the app's REST server, which can't be had here: python3 stubs/server.py PORT

Serves, under /gcs on 127.0.0.1:PORT, the calls that the app makes, in its reply envelope
{"success": true, "data": ...} or {"success": false, "data": {"errorCode": ..., "errorMsg": ...}}.
It keeps the users, prospects, subscriptions and notes it is sent while it runs; campaigns and
message templates come from data.json beside it. Every request but the forgot-password page must
carry the signature that NetworkUtil.getAuth makes: the app's own key pair for log in and sign up,
the user's api_key and signature_key for the rest. Every user it creates is unpaid.
Prints "ready" once it listens.
"""
import datetime
import hashlib
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

APP_PUBLIC_KEY, APP_SIGN = "YOUR_PUBLIC_KEY", "YOUR_SIGNATURE_KEY"  # NetworkUtil.PUBLIC_KEY, SIGN
USER_FIELDS = ("firstname", "lastname", "email", "phone", "associate_id",
               "eservice_name", "trainer_name", "trainer_email")
PROSPECT_FIELDS = ("firstname", "lastname", "email", "phone", "postcode")
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))

lock = threading.Lock()
users = {}          # username -> user, with its password
prospects = {}      # id -> prospect
subscriptions = []  # {"campaign", "prospect"}
notes = []          # {"id", "associate", "prospect", "text", "date_created"}


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S.%f")


def public_user(user):
    return {k: v for k, v in user.items() if k != "password"}


def prospect_reply(prospect):
    # the rating grows with what the associate did for the prospect: campaigns and notes
    pid = prospect["id"]
    done = sum(20 for s in subscriptions if s["prospect"] == pid) + sum(10 for n in notes if n["prospect"] == pid)
    return dict(prospect, rating=min(done, 100))


def find_prospect(pid):
    if pid not in prospects:
        raise Refused(404, "Prospect not found")
    return prospects[pid]


def number(value, name):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise Refused(400, "Wrong %s" % name)


def login(form, body):
    user = users.get(form.get("username", ""))
    if user is None or user["password"] != form.get("password"):
        raise Refused(401, "Wrong username or password")
    return public_user(user)


def sign_up(form, body):
    username, password = form.get("username", ""), form.get("password", "")
    if not username or not password:
        raise Refused(400, "Username and password are required")
    if username in users:
        raise Refused(409, "Username %s is already taken" % username)
    user = {k: form.get(k, "") for k in USER_FIELDS}
    user.update(id=len(users) + 1, username=username, password=password, type=DATA["user_type"], fax="",
                api_key=secrets.token_hex(16), signature_key=secrets.token_hex(16),
                date_created=now(), date_modified=now())
    users[username] = user
    return public_user(user)


def create_prospect(form, body):
    prospect = {k: form.get(k, "") for k in PROSPECT_FIELDS}
    prospect.update(id=len(prospects) + 1, associate=number(form.get("associate"), "associate"),
                    active=True, date_created=now(), date_modified=now())
    prospects[prospect["id"]] = prospect
    return prospect_reply(prospect)


def update_prospect(pid):
    def update(form, body):
        prospect = find_prospect(number(pid, "prospect"))
        changes = json.loads(body or "{}")
        prospect.update({k: changes[k] for k in PROSPECT_FIELDS if k in changes}, date_modified=now())
        return prospect_reply(prospect)
    return update


def subscribe(form, body):
    prospect = find_prospect(number(form.get("prospect"), "prospect"))
    campaign = number(form.get("campaign"), "campaign")
    if campaign not in [c["id"] for c in DATA["campaigns"]]:
        raise Refused(404, "Campaign not found")
    subscriptions.append({"campaign": campaign, "prospect": prospect["id"]})
    return subscriptions[-1]


def add_note(form, body):
    prospect = find_prospect(number(form.get("prospect"), "prospect"))
    note = {"id": len(notes) + 1, "associate": number(form.get("associate"), "associate"),
            "prospect": prospect["id"], "text": form.get("text", ""), "date_created": now()}
    notes.append(note)
    return note


def list_prospects(associate):
    return lambda form, body: [prospect_reply(p) for p in prospects.values()
                                      if str(p["associate"]) == associate]


def list_notes(pid):
    def listing(form, body):
        prospect = find_prospect(number(pid, "prospect"))
        return [n for n in notes if n["prospect"] == prospect["id"]]
    return listing


def route(method, parts):
    """The handler for a path below /gcs, and whether the app's own key pair may sign for it."""
    fixed = {("POST", "user/auth"): (login, True), ("POST", "user"): (sign_up, True),
             ("GET", "campaigns"): (lambda f, b: DATA["campaigns"], False),
             ("GET", "messages"): (lambda f, b: DATA["messages"], False),
             ("POST", "prospect"): (create_prospect, False),
             ("POST", "prospect/note"): (add_note, False),
             ("POST", "campaign/subscribe"): (subscribe, False)}
    if (method, "/".join(parts)) in fixed:
        return fixed[(method, "/".join(parts))]
    if method == "PUT" and len(parts) == 2 and parts[0] == "prospect":
        return update_prospect(parts[1]), False
    if method == "GET" and len(parts) == 2 and parts[0] == "prospects":
        return list_prospects(parts[1]), False
    if method == "GET" and len(parts) == 3 and parts[0] == "prospect" and parts[2] == "notes":
        return list_notes(parts[1]), False
    raise Refused(404, "No such call")


def check_signature(headers, method, path, app_may_sign):
    scheme, _, credentials = (headers.get("Authorization") or "").partition(" ")
    public_key, _, signature = credentials.partition(":")
    if public_key == APP_PUBLIC_KEY and app_may_sign:
        secret = APP_SIGN
    else:
        secret = next((u["signature_key"] for u in users.values() if u["api_key"] == public_key), None)
    if scheme != "LSC" or secret is None:
        raise Refused(401, "Unknown key")
    signed = "%s\n%s\n%s\n%s\n" % (secret, method, path.replace("/gcs", ""), headers.get("Date", ""))
    if not secrets.compare_digest(hashlib.sha256(signed.encode()).hexdigest(), signature):
        raise Refused(401, "Signature does not match")


class Handler(BaseHTTPRequestHandler):
    def handle_call(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("latin-1") if length else ""
        if method == "GET" and path == "/gcs/user/forgot":
            return self.send(200, "text/html", b"<html><body><h1>Reset your password</h1>"
                             b"<form>Username: <input name='username'><button>Send</button></form></body></html>")
        try:
            if not path.startswith("/gcs/"):
                raise Refused(404, "No such call")
            handler, app_may_sign = route(method, [p for p in path[len("/gcs/"):].split("/") if p])
            with lock:
                check_signature(self.headers, method, path, app_may_sign)
                form = dict(parse_qsl(body, encoding="latin-1")) if method == "POST" else {}
                reply, status = {"success": True, "data": handler(form, body)}, 200
        except Refused as e:
            reply, status = {"success": False, "data": {"errorCode": str(e.status), "errorMsg": str(e)}}, e.status
        except ValueError as e:
            reply, status = {"success": False, "data": {"errorCode": "400", "errorMsg": str(e)}}, 400
        self.send(status, "application/json", json.dumps(reply).encode())

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PUT(self):
        self.handle_call("PUT")

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("ready", flush=True)
    server.serve_forever()
