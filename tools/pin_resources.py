#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource defined under src/main/res
that the app's R.java names keeps R.java's id. Run from the project root after adding
resources."""
import os, re, glob

R = open("src/main/java/com/dradalor/lutronhomeplus/R.java").read()
ids = {}
for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", R, re.S):
    if cls != "styleable":
        ids[cls] = dict(re.findall(r"int (\w+) = (0x[0-9a-f]+);", body))

defined = {}
def add(t, n):
    defined.setdefault(t, set()).add(n)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "array": "array",
              "string-array": "array", "integer-array": "array", "style": "style",
              "integer": "integer", "bool": "bool", "attr": "attr"}
for path in glob.glob("src/main/res/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.splitext(os.path.basename(path))[0].split(".")[0]
    text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
    if folder == "values":
        if os.path.basename(path) in ("public.xml", "ids.xml"):
            continue
        for tag, n in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
            if tag in VALUE_TAGS:
                add(VALUE_TAGS[tag], n.replace(".", "_"))
            elif tag == "item":
                m = re.search(r"<item\s+name=\"%s\"\s+type=\"(\w+)\"|<item\s+type=\"(\w+)\"\s+name=\"%s\"" % (n, n), text)
                if m:
                    add(m.group(1) or m.group(2), n)
    else:
        add(folder, name)
    for n in re.findall(r"@\+id/(\w+)", text):
        add("id", n)

pub, idx = [], []
for t in sorted(defined):
    for n in sorted(defined[t]):
        if n in ids.get(t, {}):
            pub.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[t][n]))
            if t == "id":
                idx.append('    <item type="id" name="%s"/>' % n)
head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py: R.java\'s ids. -->\n<resources>\n'
open("src/main/res/values/public.xml", "w").write(head + "\n".join(pub) + "\n</resources>\n")
open("src/main/res/values/ids.xml", "w").write(head + "\n".join(idx) + "\n</resources>\n")
print(len(pub), "pinned,", len(idx), "ids")
