#!/usr/bin/env python3
"""Build step: writes <out>/values/public.xml and ids.xml so that aapt gives every resource that is defined
(in src/main/res and the libraries' res) the id it has in the given com.yd.kj.ebuy_e.R.
aapt refuses a public entry for an undefined resource, and an id counts as defined only in a values file."""
import glob, os, re, sys
import xml.etree.ElementTree as ET

base = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(base, "..", "..", "target")
out = os.path.join(sys.argv[1], "values")
dirs = [os.path.join(base, "res"), os.path.join(target, "android-libs", "ptr", "res"),
        os.path.join(target, "android-libs", "riv", "res")]

given, kind = {}, None
for line in open(os.path.join(base, "java", "com", "yd", "kj", "ebuy_e", "R.java"), encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        given[(kind, m.group(1))] = m.group(2)

defined = {}
def define(kind, name):
    defined[(kind, name.replace(".", "_"))] = name

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array",
              "plurals": "plurals", "drawable": "drawable"}
for d in dirs:
    for sub in glob.glob(os.path.join(d, "*")):
        kind = os.path.basename(sub).split("-")[0]
        for f in glob.glob(os.path.join(sub, "*")):
            if kind != "values":
                define(kind, os.path.basename(f).split(".")[0])
                continue
            for el in ET.parse(f).getroot():
                name = el.get("name")
                if el.tag == "declare-styleable":
                    for a in el.iter("attr"):
                        if not a.get("name").startswith("android:"):
                            define("attr", a.get("name"))
                elif el.tag == "item":
                    define(el.get("type"), name)
                elif el.tag in VALUE_TAGS:
                    define(VALUE_TAGS[el.tag], name)

os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name) in sorted(given):
        if kind == "id":
            f.write('  <item type="id" name="%s"/>\n' % name)
            defined[(kind, name)] = name
    f.write("</resources>\n")
with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for key in sorted(defined):
        if key in given:
            f.write('  <public type="%s" name="%s" id="%s"/>\n' % (key[0], defined[key], given[key]))
    f.write("</resources>\n")
