#!/usr/bin/env python3
"""Rewrite AAR res/ XML that only aapt2 accepts into a form Debian's aapt (v1) accepts.
usage: aar_res_fix.py AARS_DIR
 1. <id name="x"/>                  -> <item name="x" type="id"/>
 2. <macro name="m">v</macro>       -> removed; every @macro/m in any res XML replaced by v (resolved recursively)
 3. duplicate <attr name="..."/> children inside one <declare-styleable> -> keep the first;
    format="..." dropped from android:* attrs inside a styleable (aapt v1: "has already been defined")
 4. <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">30%</item>
 5. outside values/: ="@id/x" -> ="@+id/x" (aapt v1 rejects forward references to ids declared later in a file)
 6. linking against Debian's framework-res.apk (API 29): res dirs qualified -v30 and up are removed (they name framework
    resources of later APIs); the styleable attr android:lStar becomes the app attr android_lStar, so that the R field
    <Styleable>_android_lStar that androidx.core reads still exists; android:lStar="..." in other XML is dropped
"""
import os, re, sys, glob, shutil
root = sys.argv[1]
for d in glob.glob(os.path.join(root, '*', 'res', '*')):
    v = re.search(r'-v(\d+)$', d)
    if v and int(v.group(1)) >= 30:
        shutil.rmtree(d)
files = [f for f in glob.glob(os.path.join(root, '*', 'res', '**', '*.xml'), recursive=True)]
macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros = {}
for f in files:
    if '/values' not in f: continue
    s = open(f, encoding='utf-8').read()
    for m in macro_re.finditer(s):
        macros[m.group(1)] = m.group(2).strip()
def resolve(v, depth=0):
    m = re.fullmatch(r'@macro/([\w.]+)', v)
    if m and depth < 20 and m.group(1) in macros:
        return resolve(macros[m.group(1)], depth + 1)
    return v
ref_re = re.compile(r'@macro/([\w.]+)')
changed = 0
for f in files:
    s = open(f, encoding='utf-8').read()
    o = s
    if '/values' in f:
        s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
        s = macro_re.sub('', s)
        # aapt v1: "Fraction types not allowed" in <dimen>
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        def dedup(m):
            seen = set(); out = []
            for part in re.split(r'(<attr\b[^>]*?(?:/>|>.*?</attr>))', m.group(2), flags=re.S):
                n = re.match(r'<attr\b[^>]*name="([^"]+)"', part)
                if n:
                    if n.group(1) in seen: continue
                    seen.add(n.group(1))
                if n and n.group(1).startswith('android:'):
                    part = re.sub(r'\s+format="[^"]*"', '', part)
                out.append(part)
            return m.group(1) + ''.join(out) + m.group(3)
        s = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', dedup, s, flags=re.S)
        s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    else:
        s = s.replace('="@id/', '="@+id/')
        s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
    s = ref_re.sub(lambda m: resolve('@macro/' + m.group(1)), s)
    if s != o:
        open(f, 'w', encoding='utf-8').write(s); changed += 1
print(f'aar_res_fix: {len(macros)} macros inlined, {changed} files rewritten')
