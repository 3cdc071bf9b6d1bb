#!/usr/bin/env python3
"""Makes the server stub's files (stubs/server/data/files): small PNG pictures (zlib+struct) and tiny APKs
(a manifest only, packed by aapt). Run from anywhere: python3 stubs/server/make_files.py"""
import os, struct, subprocess, tempfile, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'files')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def png(name, w, h, top, bottom):
    rows = b''.join(b'\0' + bytes(top if y < h // 2 else bottom) * w for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def apk(name, package, code, label):
    with tempfile.TemporaryDirectory() as d:
        manifest = os.path.join(d, 'AndroidManifest.xml')
        with open(manifest, 'w') as f:
            f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s" '
                    'android:versionCode="%d" android:versionName="%d.0"><uses-sdk android:minSdkVersion="14"/>'
                    '<application android:label="%s"/></manifest>' % (package, code, code, label))
        subprocess.check_call(['aapt', 'package', '-f', '-M', manifest, '-I', FRAMEWORK, '-F', os.path.join(OUT, name)])


os.makedirs(OUT, exist_ok=True)
png('ad-301.png', 90, 160, (230, 120, 30), (250, 200, 120))
png('ad-302.png', 90, 160, (40, 110, 200), (150, 200, 240))
apk('zkb-1.apk', 'com.velvevex.zkb', 1, 'ZKB 1.0')
apk('zkb-2.apk', 'com.velvevex.zkb', 2, 'ZKB 2.0')
apk('notepad.apk', 'com.zkbstub.notepad', 1, 'Note Pad')
apk('weather.apk', 'com.zkbstub.weather', 1, 'Weather')
apk('lockad.apk', 'com.zkbstub.lockad', 1, 'Lock Ad App')
