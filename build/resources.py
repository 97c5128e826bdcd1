#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (run by the build in generate-sources).

Takes the build folder (target/). The build has copied the AARs to target/aars/<name>.aar by then.
0. Unpacks each AAR to target/aars/<name>/ and its classes (classes.jar, libs/*.jar) into
   target/classes, which is on every compile and test classpath.
1. Copies each library's res/ to target/aar-res/<name>/, rewritten into the syntax aapt v1 reads.
2. Runs one `aapt package` over src/main/res and those copies: R.java for the app and every
   library package (target/generated-sources/r) and target/resources.ap_ for Robolectric.
3. Writes com/android/tools/test_config.properties, by which Robolectric finds them.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.qualadex.android'

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
aars = os.path.join(target, 'aars')
aar_res = os.path.join(target, 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def rewrite_library(src, dst):
    """Copies one library's res/ and applies the rewrites aapt v1 needs."""
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        level = re.search(r'-v(\d+)', folder)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(os.path.join(dst, folder))
    files = glob.glob(os.path.join(dst, '*', '*.xml'))
    macros = {}
    for path in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', read(path)):
            macros[name] = value
    for path in files:
        text = read(path)
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        write(path, text)


def unpack(archive):
    """Unpacks one AAR beside itself and its jars' classes into target/classes."""
    folder = archive[:-len('.aar')]
    with zipfile.ZipFile(archive) as aar:
        aar.extractall(folder + '.tmp')
        for name in aar.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                    jar.extractall(os.path.join(target, 'classes'),
                                   [n for n in jar.namelist() if n != 'META-INF/MANIFEST.MF'])
    os.rename(folder + '.tmp', folder)


def main():
    for archive in glob.glob(os.path.join(aars, '*.aar')):
        if not os.path.isdir(archive[:-len('.aar')]):
            unpack(archive)
    libraries = []
    for aar in sorted(d for d in glob.glob(os.path.join(aars, '*')) if os.path.isdir(d)):
        package = re.search(r'package="([^"]+)"', read(os.path.join(aar, 'AndroidManifest.xml'))).group(1)
        res = os.path.join(aar, 'res')
        has_res = os.path.isdir(res) and any(os.listdir(res))
        libraries.append((os.path.basename(aar), package, has_res))
    if not os.path.isdir(aar_res):
        os.makedirs(aar_res + '.tmp', exist_ok=True)
        for name, _, has_res in libraries:
            if has_res:
                rewrite_library(os.path.join(aars, name, 'res'), os.path.join(aar_res + '.tmp', name))
        os.rename(aar_res + '.tmp', aar_res)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', manifest,
               '-S', os.path.join(root, 'src', 'main', 'res')]
    for name, _, has_res in libraries:
        if has_res:
            command += ['-S', os.path.join(aar_res, name)]
    packages = sorted({package for _, package, _ in libraries} - {APP_PACKAGE})
    command += ['-I', FRAMEWORK, '-F', apk, '--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)
    for path in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = read(path)
        if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
            text = re.sub(r'(\n(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*\d+;)',
                          r'\1\n\2public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;',
                          text)
            write(path, text)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    write(os.path.join(config, 'test_config.properties'),
          'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
          % (apk, manifest, APP_PACKAGE))


if __name__ == '__main__':
    main()
