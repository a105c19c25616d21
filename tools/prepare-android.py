#!/usr/bin/env python3
"""Android build step that Maven runs in `initialize` (there is no Gradle or Android SDK here).

Unpacks the AARs copied to target/aar/{main,test}: their classes.jar and libs/*.jar go into
target/classes or target/test-classes. Then Debian's aapt (v1) compiles src/main/res and every
AAR's res/ into R classes (target/generated-sources/r) and target/resources.ap_, against the
manifest that Robolectric also reads: the app's manifest plus the test AARs' activities.
Usage: prepare-android.py <project dir>
"""
import glob, os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
app_manifest = open(os.path.join(base, 'src/main/AndroidManifest.xml')).read()
app_package = re.search(r'package="([^"]+)"', app_manifest).group(1)


def fix_resources(res):
    """aapt v1 reads neither aapt2's <id name=".."/> nor the API-31 attribute android:lStar."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        fixed = fixed.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        fixed = re.sub(r'\s+android:lStar="[^"]*"', '', fixed)
        fixed = re.sub(r'<item name="android:lStar">[^<]*</item>', '', fixed)
        if fixed != text:
            open(path, 'w', encoding='utf-8').write(fixed)


res_dirs, packages, activities, seen = [], [], [], set()
for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
    for aar in sorted(glob.glob(os.path.join(target, 'aar', scope, '*.aar'))):
        if os.path.basename(aar) in seen:
            continue  # the test scope's copy also holds the main AARs
        seen.add(os.path.basename(aar))
        out = os.path.join(target, 'aar-x', os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(os.path.join(target, classes))
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if scope == 'test':
            activities += re.findall(r'<activity\b[^>]*?/>|<activity\b.*?</activity>', manifest, re.S)
        if os.path.isdir(os.path.join(out, 'res')):
            fix_resources(os.path.join(out, 'res'))
            res_dirs.append(os.path.join(out, 'res'))

merged = os.path.join(target, 'manifest', 'AndroidManifest.xml')
os.makedirs(os.path.dirname(merged), exist_ok=True)
extra = ''.join('\n        ' + a.replace('${applicationId}', app_package) for a in activities)
open(merged, 'w', encoding='utf-8').write(app_manifest.replace('</application>', extra + '\n    </application>'))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', merged,
           '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    command += ['-S', res]
command += ['-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages) - {app_package}))]
subprocess.run(command, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
open(os.path.join(config, 'test_config.properties'), 'w').write(
    f'android_merged_manifest={merged}\n'
    f'android_resource_apk={os.path.join(target, "resources.ap_")}\n'
    f'android_custom_package={app_package}\n')
