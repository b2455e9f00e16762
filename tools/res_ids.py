#!/usr/bin/env python3
"""Writes ids.xml and public.xml so that aapt gives every resource the id of the committed R.java.

Usage: res_ids.py R.java res-dir out-dir. Every R.id entry is declared; every other entry whose
resource is defined in res-dir gets its public id (aapt fails on public entries it cannot find).
"""
import os
import re
import sys

r_java, res_dir, out_dir = sys.argv[1:4]
entries = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        entries.setdefault(kind, []).append((m.group(1), m.group(2)))

defined = {}
value_tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "drawable": "drawable", "integer": "integer", "bool": "bool"}
for folder in os.listdir(res_dir):
    base = folder.split("-")[0]
    for name in os.listdir(os.path.join(res_dir, folder)):
        path = os.path.join(res_dir, folder, name)
        if base == "values":
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                if tag == "item":
                    m = re.search(r"<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"" % re.escape(name), text) \
                        or re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\"" % re.escape(name), text)
                    if m:
                        defined.setdefault(m.group(1), set()).add(name)
                elif tag in value_tags:
                    defined.setdefault(value_tags[tag], set()).add(name.replace(".", "_"))
        else:
            defined.setdefault(base, set()).add(name.split(".")[0])

values = os.path.join(out_dir, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as ids, \
        open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as pub:
    ids.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    pub.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, items in entries.items():
        for name, value in items:
            if kind == "id":
                ids.write("  <item type=\"id\" name=\"%s\"/>\n" % name)
            elif name not in defined.get(kind, ()):
                continue
            pub.write("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n" % (kind, name, value))
    ids.write("</resources>\n")
    pub.write("</resources>\n")
