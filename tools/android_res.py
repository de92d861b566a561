#!/usr/bin/env python3
"""Maven generate-sources helper: AAR classes onto the class path, aapt resources, Robolectric config.
Usage: android_res.py BASEDIR BUILDDIR   (AARs already unpacked by maven-dependency-plugin into
BUILDDIR/aar/main/*.aar and BUILDDIR/aar/test/*.aar). Needs: apt-get install -y aapt android-framework-res"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base, out = sys.argv[1], sys.argv[2]
fw = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
if not shutil.which("aapt") or not os.path.isfile(fw):
    sys.exit("android_res.py: needs `apt-get install -y aapt android-framework-res`")
manifest, app_res = f"{base}/src/main/AndroidManifest.xml", f"{base}/src/main/res"
app_pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)

# 1. each AAR (copied by maven-dependency-plugin to BUILDDIR/aar/{main,test}): classes.jar and libs/*.jar
#    unzipped into target/classes (test AARs: target/test-classes); res/, manifest, R.txt into BUILDDIR/aars/NAME
res_dirs, pkgs = [], []
for kind, dest in (("main", "classes"), ("test", "test-classes")):
    for aar in sorted(glob.glob(f"{out}/aar/{kind}/*.aar")):
        d = f"{out}/aars/{os.path.basename(aar)[:-4]}/"
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for n in names:
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(z.read(n))) as j:
                        j.extractall(f"{out}/{dest}", [m for m in j.namelist() if not m.startswith("META-INF/MANIFEST")])
            if kind == "test":
                continue
            z.extractall(d, [n for n in names if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt")])
        has_res = any(n.startswith("res/") and not n.endswith("/") for n in names)
        has_r = "R.txt" in names and os.path.getsize(d + "R.txt") > 0
        m = re.search(r'package="([^"]+)"', open(d + "AndroidManifest.xml").read())
        if has_res:
            res_dirs.append(d + "res")
            for v in glob.glob(d + "res/values*/*.xml"):  # aapt2-only syntax that aapt (v1) rejects
                s = open(v, encoding="utf-8").read()
                t = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', s)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", t)
                t = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r"<attr \1", t)
                if t != s:
                    open(v, "w", encoding="utf-8").write(t)
            for v in glob.glob(d + "res/layout*/*.xml"):  # aapt resolves @id/ forward references only as @+id/
                s = open(v, encoding="utf-8").read()
                if '"@id/' in s:
                    open(v, "w", encoding="utf-8").write(s.replace('"@id/', '"@+id/'))
        if m and (has_res or has_r) and m.group(1) not in pkgs + [app_pkg]:
            pkgs.append(m.group(1))

def aapt(apk, extra_args):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
           "-M", manifest, "-I", fw, "-F", apk, "-S", f"{out}/app-res"]
    for r in res_dirs:
        cmd += ["-S", r]
    subprocess.run(cmd + extra_args, check=True)

# 3. pin the committed R's ids: public.xml for every committed field that the resource table defines
shutil.rmtree(f"{out}/app-res", ignore_errors=True)
shutil.copytree(app_res, f"{out}/app-res")
aapt(f"{out}/unpinned.ap_", [])
dump = subprocess.run(["aapt", "dump", "resources", f"{out}/unpinned.ap_"], capture_output=True, text=True, check=True).stdout
real = {}  # (type, field name) -> resource name
for t, n in re.findall(r"spec resource 0x\w+ [\w.]+:([\w-]+)/([\w.$-]+):", dump):
    real[(t, n.replace(".", "_"))] = n
r_java = open(f"{base}/src/main/java/{app_pkg.replace('.', '/')}/R.java").read()
pins = []
for t, body in re.findall(r"static final class (\w+)\s*\{((?:[^{}]|\{\})*)\}", r_java):
    for n, v in re.findall(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", body):
        if (t, n) in real:
            pins.append(f'  <public type="{t}" name="{real[(t, n)]}" id="0x{int(v, 0):08x}" />')
            if t == "id":  # aapt checks public ids before layouts add their @+id/: declare them in values
                pins.append(f'  <item type="id" name="{real[(t, n)]}" />')
with open(f"{out}/app-res/values/public.xml", "w") as f:
    f.write("<resources>\n" + "\n".join(pins) + "\n</resources>\n")

# 4. final resource APK + R.java for the library packages (the app's own R.java is the committed one)
gen = f"{out}/generated-sources/aapt"
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
aapt(f"{out}/resources.ap_", ["-m", "-J", gen, "--extra-packages", ":".join(pkgs)])
os.remove(f"{gen}/{app_pkg.replace('.', '/')}/R.java")

# 5. Robolectric build-system config (keys read by 4.18.1's DefaultManifestFactory)
cfg = f"{out}/test-classes/com/android/tools"
os.makedirs(cfg, exist_ok=True)
with open(f"{cfg}/test_config.properties", "w") as f:
    f.write(f"android_resource_apk={out}/resources.ap_\nandroid_merged_manifest={manifest}\n"
            f"android_custom_package={app_pkg}\n")
print(f"android_res.py: {len(res_dirs)} res dirs, {len(pkgs)} library R packages, {sum('<public' in x for x in pins)} pinned ids")
