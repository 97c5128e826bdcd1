#!/usr/bin/env python3
"""Prepares what the compilers need (run by the build in generate-sources): the AARs' classes, the
resources compiled with Debian's aapt, and the Parcelize compiler plugin.

Takes the build folder (target/). The build has copied the AARs to target/aars/<name>.aar by then.
0. Unpacks each AAR to target/aars/<name>/ and its classes (classes.jar, libs/*.jar) into
   target/classes, which is on every compile and test classpath.
1. Copies each library's res/ to target/aar-res/<name>/, rewritten into the syntax aapt v1 reads.
2. Runs one `aapt package` over src/main/res and those copies: R.java for the app and every
   library package (target/generated-sources/r) and target/resources.ap_ for Robolectric.
3. Writes com/android/tools/test_config.properties, by which Robolectric finds them.
4. Rewrites the Parcelize plugin (target/kotlin-plugins/), which is built for the embeddable compiler
   (com.intellij relocated under org.jetbrains.kotlin), for the plain compiler that Maven runs.
"""
import glob, io, os, re, shutil, struct, subprocess, sys, zipfile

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


def relocate_class(data):
    """Rewrites the shaded com.intellij names in a class file's constant pool."""
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, index = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            text = text.replace(b'org/jetbrains/kotlin/com/intellij/', b'com/intellij/')
            text = text.replace(b'org.jetbrains.kotlin.com.intellij.', b'com.intellij.')
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + sizes[tag]]
            pos += 1 + sizes[tag]
        index += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


def relocate_plugin(jar):
    relocated = jar[:-len('.jar')] + '-relocated.jar'
    if os.path.exists(relocated) or not os.path.exists(jar):
        return
    with zipfile.ZipFile(jar) as source, zipfile.ZipFile(relocated + '.tmp', 'w', zipfile.ZIP_DEFLATED) as target_jar:
        for item in source.infolist():
            data = source.read(item.filename)
            target_jar.writestr(item, relocate_class(data) if item.filename.endswith('.class') else data)
    os.rename(relocated + '.tmp', relocated)


def main():
    # The build copies the sources in the build afresh after this step.
    shutil.rmtree(os.path.join(target, 'build-src'), ignore_errors=True)
    relocate_plugin(os.path.join(target, 'kotlin-plugins', 'kotlin-parcelize-compiler.jar'))
    for archive in glob.glob(os.path.join(aars, '*.aar')):
        if not os.path.isdir(archive[:-len('.aar')]):
            unpack(archive)
    libraries = []
    for aar in sorted(d for d in glob.glob(os.path.join(aars, '*')) if os.path.isdir(d)):
        package = re.search(r'package="([^"]+)"', read(os.path.join(aar, 'AndroidManifest.xml'))).group(1)
        res = os.path.join(aar, 'res')
        has_res = os.path.isdir(res) and any(os.listdir(res))
        libraries.append((os.path.basename(aar), package, has_res))
    if any(has_res and not os.path.isdir(os.path.join(aar_res, name)) for name, _, has_res in libraries):
        shutil.rmtree(aar_res, ignore_errors=True)  # a library was added since the copies were made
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
