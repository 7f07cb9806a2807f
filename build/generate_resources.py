#!/usr/bin/env python3
# Does what the Compose Multiplatform Gradle plugin's resource generation would do, for string
# resources only (this build has no Gradle): converts values/strings.xml into the
# strings.commonMain.cvr file the resources library reads at run time, and writes the Kotlin
# accessors (Res, Res.string.<key>) and the _collectCommonMain*Resources collectors.
# Usage: generate_resources.py <strings.xml> <out-src-dir> <out-res-dir>
import base64
import os
import re
import sys
import xml.etree.ElementTree as ET

PACKAGE = "myapplication.shared.generated.resources"
CVR_PATH = "composeResources/" + PACKAGE + "/values/strings.commonMain.cvr"
CHUNKS = 6
ESCAPES = {"'": "'", '"': '"', "n": "\n", "\\": "\\"}


def read_strings(path):
    """Returns {key: text} with Android's backslash escapes resolved."""
    strings = {}
    for element in ET.parse(path).getroot().iter("string"):
        text = re.sub(r"\\(['\"n\\])", lambda m: ESCAPES[m.group(1)], element.text or "")
        strings[element.get("name")] = text
    return strings


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8", newline="\n") as f:
        f.write(text)


def main(strings_xml, out_src, out_res):
    strings = read_strings(strings_xml)
    keys = sorted(strings)

    # One record a line; each accessor points at the byte range of its line, without the newline.
    cvr, ranges, offset = "", {}, 0
    for key in keys:
        line = "string|%s|%s" % (key, base64.b64encode(strings[key].encode("utf-8")).decode("ascii"))
        ranges[key] = (offset, len(line))
        offset += len(line) + 1
        cvr += line + "\n"
    write(os.path.join(out_res, CVR_PATH), cvr)

    src_dir = os.path.join(out_src, *PACKAGE.split("."))
    header = ("@file:OptIn(InternalResourceApi::class)\n\npackage %s\n\n"
              "import org.jetbrains.compose.resources.InternalResourceApi\n" % PACKAGE)
    write(os.path.join(src_dir, "Res.kt"), header + """import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource

public object Res {
    public object string
    public object plurals
    public object array
    public object drawable
    public object font
}

// The project has no plurals, drawables or fonts, so these collectors add nothing.
@InternalResourceApi
internal fun _collectCommonMainPlurals0Resources(map: MutableMap<String, PluralStringResource>) {
}

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
}
""")

    size = -(-len(keys) // CHUNKS)
    for i in range(CHUNKS):
        chunk = keys[i * size:(i + 1) * size]
        holder = "CommonMainString%d" % i
        lazies = "".join(
            '    val %s: StringResource by lazy {\n'
            '        StringResource("string:%s", "%s", setOf(ResourceItem(setOf(), "%s", %d, %d)))\n'
            '    }\n' % (k, k, k, CVR_PATH, *ranges[k]) for k in chunk)
        puts = "".join('    map.put("%s", %s.%s)\n' % (k, holder, k) for k in chunk)
        accessors = "".join(
            "\npublic val Res.string.%s: StringResource\n    get() = %s.%s\n" % (k, holder, k) for k in chunk)
        write(os.path.join(src_dir, "String%d.commonMain.kt" % i), header +
              "import org.jetbrains.compose.resources.ResourceItem\n"
              "import org.jetbrains.compose.resources.StringResource\n\n"
              "private object %s {\n%s}\n\n"
              "@InternalResourceApi\n"
              "internal fun _collectCommonMainString%dResources(map: MutableMap<String, StringResource>) {\n"
              "%s}\n%s" % (holder, lazies, i, puts, accessors))


if __name__ == "__main__":
    main(*sys.argv[1:4])
