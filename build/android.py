#!/usr/bin/env python3
"""The Android steps of the Maven build that Maven itself has no plug-in for.

  android.py unpack CLASSPATH_FILE OUT_DIR
      Puts the classes of each AAR on the class path: copies every entry of its classes.jar and libs/*.jar into
      OUT_DIR/classes, and keeps its res/, R.txt and AndroidManifest.xml under OUT_DIR/aar/<artifact>/.
  android.py resources AAR_DIR APP_DIR
      Runs aapt over APP_DIR/src/main/res and the AARs' res, writes the resource APK that Robolectric loads, the R classes
      of the app and of each library, and the merged manifest.
"""
import os, re, shutil, subprocess, sys, zipfile


def rewrite_for_aapt1(path):
    """aapt 1 reads no <id> tag and no format on a framework attr inside a declare-styleable."""
    text = open(path, encoding="utf-8").read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
    new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


def unpack(cp_file, out):
    classes = os.path.join(out, "classes")
    os.makedirs(classes, exist_ok=True)
    order = []
    for path in open(cp_file).read().strip().split(os.pathsep):
        if not path.endswith(".aar"):
            continue
        name = os.path.basename(path)[:-4]
        dest = os.path.join(out, "aar", name)
        shutil.rmtree(dest, ignore_errors=True)
        os.makedirs(dest)
        with zipfile.ZipFile(path) as aar:
            for entry in aar.namelist():
                if entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                    aar.extract(entry, dest)
                elif entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    aar.extract(entry, dest)
                    with zipfile.ZipFile(os.path.join(dest, entry)) as jar:
                        for e in jar.namelist():
                            upper = e.upper()
                            if e.endswith("/") or upper == "META-INF/MANIFEST.MF" or \
                                    re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", upper):
                                continue
                            jar.extract(e, classes)
        for folder, _, files in os.walk(os.path.join(dest, "res")):
            for f in files:
                if os.path.basename(folder).startswith("values") and f.endswith(".xml"):
                    rewrite_for_aapt1(os.path.join(folder, f))
        order.append(name)
    with open(os.path.join(out, "aar", "order.txt"), "w") as f:
        f.write("\n".join(order) + "\n")


ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# packages that import an R holding the app's own resources
APP_R_COPIES = ["com.welrolix.convesationui", "com.welrolix.accessibility", "com.ti.ti_oad"]


def merge_manifest(app_manifest, aars, out, package):
    """The app's manifest with the libraries' permissions and components, as the Android build merges them."""
    import xml.etree.ElementTree as ET
    ET.register_namespace("android", ANDROID)
    name = "{%s}name" % ANDROID
    root = ET.parse(app_manifest).getroot()
    app = root.find("application")
    have = {(e.tag, e.get(name)): e for e in list(root) + list(app)}
    for aar in aars:
        path = os.path.join(aar, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        lib = ET.parse(path).getroot()
        parts = [e for e in lib if e.tag in ("uses-permission", "permission")]
        if lib.find("application") is not None:
            parts += list(lib.find("application"))
        for e in parts:
            for el in e.iter():
                for k in [k for k in el.attrib if k.startswith("{%s}" % TOOLS)]:
                    del el.attrib[k]
                for k, v in el.attrib.items():
                    el.attrib[k] = v.replace("${applicationId}", package)
            key = (e.tag, e.get(name))
            if key in have:
                have[key].extend(c for c in e if c.tag == "meta-data")
                continue
            have[key] = e
            (root if e.tag.endswith("permission") else app).append(e)
    os.makedirs(out, exist_ok=True)
    ET.ElementTree(root).write(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8", xml_declaration=True)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_r(gen, package, names, symbols):
    """An R class of the package with the given (type, name) entries and their values in the final table."""
    by_type = {}
    for rtype, name in names:
        if (rtype, name) in symbols:
            by_type.setdefault(rtype, []).append((name,) + symbols[(rtype, name)])
    out = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        out.append("    public static final class %s {" % rtype)
        for name, kind, value in by_type[rtype]:
            out.append("        public static final %s %s = %s;" % (kind, name, value))
        out.append("    }")
    out.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("\n".join(out) + "\n")


def resources(aar_dir, root, target):
    aars = [os.path.join(aar_dir, n) for n in open(os.path.join(aar_dir, "order.txt")).read().split()]
    package = "com.soldarel.go"
    merged = os.path.join(target, "merged")
    merge_manifest(os.path.join(root, "src/main/AndroidManifest.xml"), aars, merged, package)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M",
           os.path.join(merged, "AndroidManifest.xml"), "-I", FRAMEWORK, "-J", gen, "--output-text-symbols", target,
           "-F", os.path.join(target, "resources.ap_"), "-S", os.path.join(root, "src/main/res")]
    cmd += [a for aar in aars if os.path.isdir(os.path.join(aar, "res")) for a in ("-S", os.path.join(aar, "res"))]
    if os.path.isdir(os.path.join(root, "src/main/assets")):
        cmd += ["-A", os.path.join(root, "src/main/assets")]
    subprocess.run(cmd, check=True)
    app_r = os.path.join(gen, *package.split("."))
    os.makedirs(app_r)
    os.replace(os.path.join(gen, "R.java"), os.path.join(app_r, "R.java"))
    symbols = read_symbols(os.path.join(target, "R.txt"))
    checked_in = lambda pkg: os.path.exists(os.path.join(root, "src/main/java", *pkg.split("."), "R.java"))
    for pkg in APP_R_COPIES:
        write_r(gen, pkg, list(symbols), symbols)
    done = {package} | set(APP_R_COPIES)
    for aar in aars:
        manifest, txt = os.path.join(aar, "AndroidManifest.xml"), os.path.join(aar, "R.txt")
        if not os.path.exists(manifest) or not os.path.exists(txt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        if pkg in done or checked_in(pkg):
            continue
        done.add(pkg)
        write_r(gen, pkg, list(read_symbols(txt)), symbols)


if __name__ == "__main__":
    {"unpack": unpack, "resources": resources}[sys.argv[1]](*sys.argv[2:])
