#!/usr/bin/env python3
"""Build step run by pom.xml (generate-sources), after maven-dependency-plugin copied every AAR to target/aar-files.

1. unzips each AAR (classes.jar, libs/*.jar, res/, AndroidManifest.xml, R.txt) to target/aars/<name>/ and patches
   its res for Debian's aapt 1 (API 29 framework): <id name="x"/> -> <item type="id" name="x"/>; drops android:lStar
2. unzips every classes.jar and libs/*.jar into target/classes, which is on the compile, test and run class paths
3. writes target/generated-res/values/public.xml from the committed R.java, so that aapt gives the app's resources
   exactly the ids that R.java holds (R.java stays the source of truth; aapt's own R for the app is never written)
4. aapt: app res + every AAR's res -> target/resources.ap_ and the merged symbol table target/R.txt
5. writes R.java for every library package (only its own symbols, from its R.txt, with the merged ids)
6. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (manifest + resource APK)
"""
import glob, os, re, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_R = "src/main/java/com/cyteria/elefin/R.java"
MANIFEST, RES = 'src/main/AndroidManifest.xml', 'src/main/res'


def newer(out, inputs):
    return os.path.exists(out) and all(os.path.getmtime(out) >= os.path.getmtime(i) for i in inputs)


def unpack_aars():
    aars = sorted(glob.glob(f'{T}/aar-files/*.aar'))
    stamp = f'{T}/aars/.stamp'
    if newer(stamp, aars):
        return
    for aar in aars:
        d = f'{T}/aars/' + os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n in ('classes.jar', 'AndroidManifest.xml', 'R.txt') or n.startswith(('res/', 'libs/')):
                    z.extract(n, d)
        for x in glob.glob(f'{d}/res/values*/*.xml'):
            s = open(x, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)  # aapt 2 syntax
            t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)                  # API 31 attr, not in API 29
            if t != s:
                open(x, 'w', encoding='utf-8').write(t)
        for j in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    z.extractall(f'{T}/classes', [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    open(stamp, 'w').close()


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)


def public_xml():
    out, typ = [], None
    for line in open(APP_R, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            typ = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and typ not in (None, 'R', 'styleable'):
            name = m.group(1).replace('_', '.') if typ == 'style' else m.group(1)  # R's Theme_Elefin is Theme.Elefin
            out.append(f'  <public type="{typ}" name="{name}" id="0x{int(m.group(2), 0):08x}"/>')
    os.makedirs(f'{T}/generated-res/values', exist_ok=True)
    open(f'{T}/generated-res/values/public.xml', 'w').write('<resources>\n' + '\n'.join(out) + '\n</resources>\n')


def aapt(libs):
    ins = [MANIFEST, APP_R, f'{T}/aars/.stamp'] + glob.glob(f'{RES}/**/*', recursive=True)
    if newer(f'{T}/R.txt', ins) and newer(f'{T}/resources.ap_', ins):
        return
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-F', f'{T}/resources.ap_', '--output-text-symbols', T, '-J', f'{T}/aapt-r',  # -J: else no R.txt
           '-S', f'{T}/generated-res']
    if os.path.isdir(RES):
        cmd += ['-S', RES]
    for d in libs:
        if os.path.isdir(f'{d}/res'):
            cmd += ['-S', f'{d}/res']
    os.makedirs(f'{T}/aapt-r', exist_ok=True)  # aapt's own R.java lands there and is not compiled
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('aapt failed:\n' + r.stdout + r.stderr)


def library_r(libs):
    merged = {}
    for line in open(f'{T}/R.txt'):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        merged[typ, name] = value
    out, packages, missing = f'{T}/generated-sources/r', {}, []
    for d in libs:
        if not os.path.exists(f'{d}/R.txt') or not os.path.getsize(f'{d}/R.txt'):
            continue
        pkg = package_of(f'{d}/AndroidManifest.xml')
        types = packages.setdefault(pkg, {})
        for line in open(f'{d}/R.txt'):
            kind, typ, name, value = line.rstrip('\n').split(' ', 3)
            v = merged.get((typ, name)) or merged.get((typ, name.replace('_android_', '_')))  # lStar alias
            if v is None:  # e.g. media3-ui's R.txt names ids and a menu its res lacks
                missing.append(f'{pkg}.R.{typ}.{name}')
                v = value
            types.setdefault(typ, {})[name] = f'    public static final {kind} {name} = {v};'
    if missing:
        print(f'aars.py: {len(missing)} library R symbols have no resource, kept as in their R.txt: {missing[:3]}...')
    for pkg, types in packages.items():
        src = f'package {pkg};\n\npublic final class R {{\n' + ''.join(
            f'  public static final class {t} {{\n' + '\n'.join(f.values()) + '\n  }\n' for t, f in types.items()) + '}\n'
        path = f'{out}/{pkg.replace(".", "/")}/R.java'
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if not os.path.exists(path) or open(path).read() != src:
            open(path, 'w').write(src)


def test_config():
    d = f'{T}/test-classes/com/android/tools'
    os.makedirs(d, exist_ok=True)
    open(f'{d}/test_config.properties', 'w').write(
        f'android_merged_manifest={os.path.abspath(MANIFEST)}\n'
        f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
        f'android_custom_package={package_of(MANIFEST)}\n')


unpack_aars()
libs = sorted(glob.glob(f'{T}/aars/*/'))
public_xml()
aapt(libs)
library_r(libs)
test_config()
