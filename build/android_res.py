#!/usr/bin/env python3
"""Run by Maven (generate-sources): makes the Android parts Maven can't.

1. Puts each AAR's classes (classes.jar, libs/*.jar) on the class path of its scope:
   compile/provided -> target/classes, runtime -> target/aar-runtime-classes, test -> target/test-classes.
2. Builds the resources with aapt (v1): target/resources.apk and the R classes of the app and of every
   library with resources, compiled with javac into target/classes.
3. Writes Robolectric's com/android/tools/test_config.properties (binary resource mode).
Skips all of it when its inputs (AAR list, src/main/res, manifest, this script) are unchanged.
Usage: android_res.py <target dir> <framework-res.apk>   (run from the project root)
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, framework = os.path.abspath(sys.argv[1]), sys.argv[2]
root = os.getcwd()
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
app_res = os.path.join(root, "src/main/res")
work = os.path.join(target, "aar")
dest = {"compile": os.path.join(target, "classes"), "provided": os.path.join(target, "classes"),
        "runtime": os.path.join(target, "aar-runtime-classes"), "test": os.path.join(target, "test-classes")}

# "   group:artifact:aar:version:scope:/path/x.aar -- module ..." (dependency:list output)
aars = []
for line in open(os.path.join(target, "aars.txt")):
    m = re.match(r"\s+([^:\s]+):([^:]+):aar:([^:]+):(\w+):(/\S+\.aar)", line)
    if m:
        aars.append(m.groups())
aars.sort()

sig = hashlib.sha256(repr(aars).encode())
for base in (app_res, manifest, os.path.abspath(__file__)):
    for d, _, files in (os.walk(base) if os.path.isdir(base) else [("", [], [base])]):
        for f in sorted(files):
            p = os.path.join(d, f)
            sig.update(f"{p}:{os.path.getsize(p)}:{os.path.getmtime(p)}".encode())
sig = sig.hexdigest()
sig_file = os.path.join(target, "android-res.sig")
if (os.path.exists(sig_file) and open(sig_file).read() == sig
        and os.path.exists(os.path.join(dest["compile"], "com/example/henri5/R.class"))):
    print("android_res: up to date")
    sys.exit(0)

for d in set(dest.values()):
    os.makedirs(d, exist_ok=True)
shutil.rmtree(work, ignore_errors=True)
res_dirs, packages = [], []
for group, artifact, version, scope, path in aars:
    out = os.path.join(work, f"{group}_{artifact}")
    with zipfile.ZipFile(path) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                z.extractall(dest[scope])
    res = os.path.join(out, "res")
    has_res = os.path.isdir(res) and any(os.scandir(res))
    rtxt = os.path.join(out, "R.txt")
    if has_res or (os.path.exists(rtxt) and os.path.getsize(rtxt) > 0):
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        packages.append(pkg)
    if has_res:
        res_dirs.append(res)
        # aapt v1 fixes: <id name="x"/> shorthand; android:lStar (API 31) unknown to framework-res 29.
        for d, _, files in os.walk(res):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                p = os.path.join(d, f)
                s = open(p, encoding="utf-8").read()
                t = re.sub(r"<id name=", '<item type="id" name=', s)
                t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", t)
                t = re.sub(r'\s+android:lStar="[^"]*"', "", t)
                if t != s:
                    open(p, "w", encoding="utf-8").write(t)

gen = os.path.join(target, "generated-r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
assets = os.path.join(target, "merged-assets")
os.makedirs(assets, exist_ok=True)
apk = os.path.join(target, "resources.apk")
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-m", "-J", gen,
       "-M", manifest, "-I", framework, "-S", app_res]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["--extra-packages", ":".join(sorted(set(packages) - {"com.example.henri5"})), "-F", apk]
subprocess.run(cmd, check=True)
r_files = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", dest["compile"]] + r_files, check=True)

cfg = os.path.join(dest["test"], "com/android/tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_merged_assets={assets}\n"
            f"android_resource_apk={apk}\nandroid_custom_package=com.example.henri5\n")
open(sig_file, "w").write(sig)
print(f"android_res: {len(aars)} AARs, R for {len(packages) + 1} packages")
