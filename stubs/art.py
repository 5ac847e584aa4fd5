#!/usr/bin/env python3
# Stand-in for the game's art: writes a plain placeholder PNG (one solid shape) under
# src/main/assets for every image path the Java code loads by a string it can work out,
# plus the asset paths listed one a line in stubs/art-extra.txt. Existing files are kept (delete one to write
# it again after changing its size or look).
# A line there may add the size the code lays the image out at, and its look: `path W H [round]
# [dark] [mid] [top=N] [side=N] [word[=TEXT]]` (dark: under light text; mid: under both light and dark text; top: N
# clear rows above the shape; side: N clear columns left and right of it; word: a label).
# A button whose code draws no label on it (a 2-argument new IButton(a, b) never given drawTitle,
# getText or getSprite) gets a word from its file name in a built-in 5x7 pixel font.
# Usage: python3 stubs/art.py [-n] [--buttons]   (-n: list the paths and skipped loads, write
# nothing; --buttons: rewrite the button images (controls and IButton images), keep the rest)
import colorsys, functools, hashlib, os, re, struct, sys, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA, ASSETS = ROOT + '/src/main/java', ROOT + '/src/main/assets'
# loader -> asset prefix (game/root/RF.java; IBitmap.ABitmap takes the asset path as is)
PREFIX = {'LoadRes': 'res/', 'cacheBitmapA': 'res/', 'CacheRes': 'res/',
          'LoadPark': 'game/', 'cacheBitmapR': 'game/', 'CachePark': 'game/', 'ABitmap': ''}
CALL = re.compile(r'\b(' + '|'.join(PREFIX) + r')\s*\(')
NOT_METHOD = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'return', 'new'}
EXTRA = {w[0]: w[1:] for w in (l.split('#')[0].split() for l in open(ROOT + '/stubs/art-extra.txt', encoding='utf-8'))
         if w}  # path -> its size and look
SRC, INLINE = {}, set()
for d, _, fs in os.walk(JAVA):
    for f in fs:
        if f.endswith('.java'):
            SRC[os.path.join(d, f)[len(JAVA) + 1:]] = open(os.path.join(d, f), encoding='utf-8').read()

def close(s, i):  # index just past the ')' closing the '(' opened before i (strings skipped)
    d, q = 1, False
    while d:
        ch = s[i]
        if q:
            if ch == '\\': i += 1
            elif ch == '"': q = False
        elif ch == '"': q = True
        elif ch == '(': d += 1
        elif ch == ')': d -= 1
        i += 1
    return i

def split(e, sep):  # split e at sep outside brackets and strings
    out, d, q, cur, i = [], 0, False, '', 0
    while i < len(e):
        ch = e[i]
        if q and ch == '\\': cur += e[i:i + 2]; i += 2; continue
        if ch == '"': q = not q
        elif not q and ch in '([{': d += 1
        elif not q and ch in ')]}': d -= 1
        if ch == sep and d == 0 and not q: out.append(cur.strip()); cur = ''
        else: cur += ch
        i += 1
    return out + [cur.strip()]

def encloses(s, start, pos):  # the block (or single statement) after a header ending at start holds pos
    body = s[start:pos]
    if not body.lstrip().startswith('{'): return ';' not in body
    return body.count('{') - body.count('}') > 0

@functools.lru_cache(None)
def consts(f, name):  # string literals assigned to name in file f (scalars and String[] initialisers)
    s, vals = SRC[f], []
    for m in re.finditer(r'\b' + name + r'\s*=\s*"((?:[^"\\]|\\.)+)"\s*[;,)]', s): vals.append(m.group(1))
    for m in re.finditer(r'\b' + name + r'\s*(?:\[\])?\s*=\s*(?:new\s+String\s*\[\s*\]\s*)?\{([^{}]*)\}', s):
        vals += [x[1:-1] for x in split(m.group(1), ',') if len(x) > 2 and x.startswith('"')]
    return tuple(dict.fromkeys(vals))

@functools.lru_cache(None)
def headers(f):  # (end, name, parameter names) of each method or constructor header in file f
    return [(h.end() - 1, h.group(1), [p.split()[-1] if p.split() else '' for p in split(h.group(2), ',')])
            for h in re.finditer(r'(\w+)\s*\(([^()]*)\)\s*(?:throws [\w\s,.]+)?\{', SRC[f])
            if h.group(1) not in NOT_METHOD]

def bound(b, f, pos):  # a loop bound: a number, or X.length of an array made with a literal size
    if re.fullmatch(r'\d+', b): return int(b)
    m = re.fullmatch(r'(?:this\.)?(\w+)\.length', b)
    n = m and re.findall(r'\b' + m.group(1) + r'\s*=\s*new\s+\w+\s*\[\s*(\d+)\s*\]', SRC[f][:pos])
    return int(n[-1]) if n else None

def ev(e, f, pos, depth=0):  # every value the string expression e (at pos in file f) can take, or None
    if len(split(e, '?')) == 2: return term('(' + e + ')', f, pos, depth)  # a bare cond ? a : b
    res = ['']
    for t in split(e, '+'):
        v = term(t, f, pos, depth)
        if v is None: return None
        res = [a + b for a in res for b in v]
    return res

def term(t, f, pos, depth):
    s = SRC[f]
    if re.fullmatch(r'"(?:[^"\\]|\\.)*"', t): return [t[1:-1]]
    if re.fullmatch(r'-?\d+', t): return [t]
    if t.startswith('(') and close(t, 1) == len(t):
        t = t[1:-1].strip()
        q = split(t, '?')
        if len(q) == 2 and len(split(q[1], ':')) == 2:
            a, b = [ev(x, f, pos, depth) for x in split(q[1], ':')]
            return None if a is None or b is None else a + b
        if not re.fullmatch(r'\w+\s*[+-]\s*\d+', t): return ev(t, f, pos, depth)
    m = re.fullmatch(r'(\w+)\s*(?:([+-])\s*(\d+))?', t)
    if m:  # loop variable with literal bounds: the nearest enclosing for over that name
        v = m.group(1)
        loops = [l for l in re.finditer(r'for\s*\(\s*(?:int\s+)?' + v + r'\s*=\s*(\w+)\s*;\s*' + v
                                        + r'\s*(<=?)\s*([\w.]+)\s*;[^)]*\)', s[:pos]) if encloses(s, l.end(), pos)]
        if loops:
            l = loops[-1]
            a, b = bound(l.group(1), f, l.start()), bound(l.group(3), f, l.start())
            if a is None or b is None: return None
            k = int(m.group(3) or 0) * (-1 if m.group(2) == '-' else 1)
            return [str(i + k) for i in range(a, b + (l.group(2) == '<='))]
        if m.group(2): return None
    m = re.fullmatch(r'(?:(\w+)\.)?(?:\w+\.)*(\w+)\s*(\[[^\]]*\])?', t)
    if not m: return None
    name = m.group(2)
    if consts(f, name): return list(consts(f, name))
    if m.group(1):  # field of another object: look in the file of its declared type
        ty = re.search(r'\b(\w+)\s+' + m.group(1) + r'\s*[;=,)]', s)
        g = ty and next((g for g in SRC if g.endswith('/' + ty.group(1) + '.java')), None)
        return list(consts(g, name)) if g and consts(g, name) else None
    if depth < 2:  # a parameter of the enclosing method: the values its callers pass
        for end, meth, ps in reversed(headers(f)):
            if end < pos and encloses(s, end, pos):
                if name not in ps: break
                k, out = ps.index(name), []
                for g in SRC:
                    for c in re.finditer(r'(?<![\w.])(?:new\s+|\w+\.|)' + meth + r'\s*\(', SRC[g]):
                        args = split(SRC[g][c.end():close(SRC[g], c.end()) - 1], ',')
                        v = ev(args[k], g, c.start(), depth + 1) if len(args) > k else None
                        out += v or []
                return out or None
    return None

def collect():
    paths, skipped = set(), []
    for f, s in SRC.items():
        for m in CALL.finditer(s):
            if re.search(r'Bitmap\s+$', s[:m.start()]): continue  # the loader's own definition
            arg = ' '.join(s[m.end():close(s, m.end()) - 1].split())
            arg = split(arg, ',')[0]
            v = ev(arg, f, m.start())
            v = v and [p for p in v if re.fullmatch(r'[\w/().-]+\.(?:png|jpg)', p)]
            if not v: skipped.append((f, arg))
            else: paths |= {PREFIX[m.group(1)] + p for p in v}
        INLINE.update(re.findall(r'\\\\b\[([\w/.()-]+\.(?:png|jpg))\]', s))  # drawText \b[path]
    return paths | INLINE | set(EXTRA), skipped

def spec(p, paths):  # (width, height, round, rgb, clear rows on top, clear columns each side) from art-extra.txt or the path's name
    base = os.path.splitext(os.path.basename(p))[0].lower()
    stem = p[:-len(os.path.basename(p))] + re.sub(r'_\d+$', '', base)
    state = re.search(r'_(\d+)$', base)
    in_set = re.compile(re.escape(stem.lower()) + r'_\d+\.\w+').fullmatch
    sibs = {q.lower() for q in paths if in_set(q.lower())} if state else set()  # its set
    pair = state and any(q.startswith(stem.lower() + '_' + ('1' if state.group(1) == '0' else '0') + '.') for q in sibs)
    has = lambda *ws: any(w in base for w in ws)
    w, h, rnd, lig = 120, 60, False, 0.72
    if base == 'bigcloud': w, h = 960, 800                   # two cover the screen mid-transition (SLogo, RF.sceneStart)
    elif p == 'res/title/back.jpg': w, h = 600, 800          # the title's viewport scrolls it by 120 (STitle)
    elif p.endswith('.jpg') or base in ('bg', 'background') or base.startswith(('back_main', 'bg_')): w, h = 480, 800
    elif p in ('res/company/back.png', 'res/company/main/back.png'): w, h = 480, 800  # scene backgrounds, text down to y 720 (CSMain, CSLevel)
    elif p == 'res/date/main/back.png': w, h = 476, 480      # the date panel: its energy bar (y 170, to x 436) left of its close, above the part blocks (ODateMain)
    elif base == 'back' or p.startswith('res/character/details/back_'): w, h = 440, 640  # window panels
    elif p in INLINE: w, h, rnd = 18, 18, True                 # drawn in a line of text, \b[path]
    elif p.startswith('res/petDetail/check_'): w, h = 96, 50       # five tabs side by side across the screen (SPetMain)
    elif re.fullmatch(r'button_m(in|ax)_\d', base) and 'selectNum' in p: w, h = 32, 32  # the count slider's ends, clear of its knob and OK (OUseitem)
    elif re.fullmatch(r'button_close_\d', base): w, h = 36, 36  # the corner close, at back.x + back.width - 38 (OTask, OSet, COJob..)
    elif re.fullmatch(r'item_lv_\d', base): w, h = 78, 78  # the rank frame of a 78x78 item slot, under its icon at (3, 3) (LItemDis)
    elif base in ('point', 'point_o'): w, h, rnd = 20, 20, True  # the notice dot beside an icon or a tab (SMain, SBag, SActor)
    elif p in ('res/task/task_back.png', 'res/letter/back_def.png'): w, h = 440, 640  # windows with rows and a button inside (OTask, OLetterMain)
    elif p in ('res/firstPay/back_fp.png', 'res/firstPay/back_dfp.png'): w, h = 480, 640  # its button 496 below the top (OFirstPay)
    elif p.startswith('res/pay/back_card_'): w, h = 220, 116  # goods cards in two columns 230 apart, rows 120 apart (SPay)
    elif base == 'minck': w, h = 220, 600                    # the pet picker panel: a 198x86 row list inside (LMinCK)
    elif p.startswith('res/actorSelect/creatActor/step_1/back_'): w, h = (105, 230) if 'dress' in base else (105, 140)  # look cards 110 apart (SCreateActorStep1)
    elif p.startswith('res/actorSelect/creatActor/step_1/button_select_'): w, h = 68, 46  # the three tabs, 93 apart in the 220 wide strip (SCreateActorStep1): the third shows its first 27 px until the strip is dragged
    elif p.startswith('res/actorSelect/item_back_'): w, h = 110, 90  # character slots 110 apart, rows 90 apart (SActorSelect)
    elif base == 'back_namebox': w, h = 156, 36               # the name box (SCreateActorStep4)
    elif p == 'res/mission/story/story_bar.png': w, h = 480, 180  # the story's dialog bar, text 30 px in (PMessage)
    elif p == 'res/mission/story/name_bar.png': w, h = 160, 36     # the speaker's name bar above it (PMessage)
    elif p.startswith('res/mission/story/story_back_'): w, h = 60, 60  # the story's back button, left of the skip button at x 90 (SStory)
    elif p.startswith('game/pet/petBack/'): w, h = 480, 800   # the pet home and its walk mask, opaque where pets may stand (DisPetScene)
    elif re.fullmatch(r'talk\d_\d', base): w, h, lig = 8, 8, 0.55  # 9-slice bubble pieces (SSMS, RF.drawFrame)
    elif p.startswith(('res/particle/', 'res/light/', 'res/title/link')) or base in ('tl', 'bling', 'talk_pos1', 'talk_pos2'):
        w, h, rnd = 16, 16, True
    elif re.fullmatch(r'num\d*', base): w, h = 200, 24       # digit strip: 10 cells of 20 (IFont)
    elif has('num', 'mun'): w, h = 20, 24
    elif has('button', 'btn', 'check', 'tab'): w, h = 120, 50
    elif has('bar', 'progress'): w, h = 200, 20
    elif '/icon/' in p or has('icon', 'face', 'head', 'emo', 'star', 'heart', 'score', 'dot', 'point', 'ball', 'round', 'coin', 'gem', 'gold'):
        w, h, rnd = 64, 64, True
    elif has('rank', 'vip', 'lv', 'tips', 'arrow'): w, h = 48, 32
    elif has('back', 'block', 'box', 'panel', 'frame', 'window', 'card'): w, h = 360, 120
    elif has('anim', 'effect', 'light', 'run', 'stand', 'happy', 'death'): w, h = 120, 120
    elif pair: w, h = 120, 50                                # a _0/_1 pair is a control
    o = EXTRA.get(p, [])
    if o[:1] and o[0].isdigit(): w, h, rnd = int(o[0]), int(o[1]), 'round' in o
    key = stem + state.group(0) if state and not pair and ('/icon/' in p or has('icon', 'back', 'block')) else stem  # one of a numbered set: its own hue
    hue = int(hashlib.md5(key.encode()).hexdigest()[:6], 16) / 0xffffff
    k = int(state.group(1)) if state else 0          # one of a set picked by a state or a kind: its own hue
    if key == stem and k > bool(pair) and len(sibs) > 1 and not re.search(r'anim|light|effect|pop_|skill_|arrow_|human_|talk\d', p.lower()):
        hue = (hue + k * 0.618) % 1                  # (the frames of an animation stay alike; a pair's _1 is darker)
    sat = 0.5
    if w >= 440: sat, lig = 0.35, 0.88                      # backgrounds: pale, so dark text stays readable
    if 'mid' in o: sat, lig = 0.12, 0.53                    # a white title over dark lines: both readable
    if 'dark' in o: sat, lig = 0.35, 0.3                    # under light text
    if pair and state.group(1) == '1': lig = 0.48           # pressed / selected state: clearly darker
    if has('notuse', 'none', 'disable', 'gray', 'grey') or re.search(r'(^|_)lock', base): sat = 0.0  # locked (a block is not)
    top, side = (int(next((x[len(opt):] for x in o if x.startswith(opt)), 0)) for opt in ('top=', 'side='))
    return w, h, rnd, tuple(int(c * 255) for c in colorsys.hls_to_rgb(hue, lig, sat)), top, side

def labels(paths):  # image path -> word, for the images of buttons whose code draws no label
    bare, drawn = set(), set()
    for f, s in SRC.items():
        for m in re.finditer(r'new\s+IButton\s*\(', s):
            args = split(' '.join(s[m.end():close(s, m.end()) - 1].split()), ',')
            var = re.search(r'(\w+)\s*(?:\[[^\]]*\])?\s*=\s*$', s[:m.start()])
            said = not var or re.search(r'\b' + var.group(1) + r'\s*(?:\[[^\]]*\])?\s*\.\s*'
                                                         r'(?:drawTitle|getText|getSprite)\s*\(', s)
            for a in args[:2]:
                c = CALL.search(a)
                v = c and ev(split(a[c.end():close(a, c.end()) - 1], ',')[0], f, m.start())
                (drawn if said else bare).update(PREFIX[c.group(1)] + p for p in v or [])
    told = {q: next((x[5:] for x in o if x.startswith('word=')), word(q)) for q, o in EXTRA.items()
            if any(x.startswith('word') for x in o)}  # art-extra.txt: word (from the name) or word=TEXT
    return {**{p: word(p) for p in bare - drawn if p in paths and word(p)}, **told}

def word(p):  # button_start_0 -> START, backButton_1 -> BACK, get0 -> GET
    ws = re.findall(r'[a-z]+', re.sub(r'([a-z])([A-Z])', r'\1 \2', os.path.splitext(os.path.basename(p))[0]).lower())
    ws = [{'close': 'back', 'goback': 'back', 'return': 'back'}.get(x, x) for x in ws
          if len(x) > 1 and x not in ('button', 'btn', 'icon', 'big')]
    return (' '.join(ws[-2:]) if len(' '.join(ws[-2:])) <= 10 else ws[-1] if ws else '').upper()

FONT = dict(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ', re.findall('.{7}', (  # 7 rows of 5 bits, base 32
    'ehhvhhhuhhuhhuehgggheuhhhhhuvgguggvvggugggehgnhhfhhhvhhhe44444e72222ichikokihggggggvhrllhhhhhpljhhehhhhhe'
    'uhhugggehhhliduhhukihfgge11uv444444hhhhhhehhhhha4hhhlllahha4ahhhhha444v1248gvehjlphe4c4444eeh1248vv2421he'
    '26aiv22vgu11he68guhhev124888ehhehheehhf12c0000000'))))

def png(path, w, h, rnd, rgb, top=0, side=0, text=''):
    px, clear = bytes(rgb) + b'\xff', b'\0\0\0\0'
    rows = [bytearray(b'\0' + clear * w) for y in range(top)]
    for y in range(h - top):
        if not rnd: rows.append(bytearray(b'\0' + clear * side + px * (w - 2 * side) + clear * side)); continue
        r, dy = min(w, h - top) / 2, y + 0.5 - (h - top) / 2
        half = (r * r - dy * dy) ** 0.5 if r * r > dy * dy else 0
        a, b = int(round(w / 2 - half)), int(round(w / 2 + half))
        rows.append(bytearray(b'\0' + clear * a + px * (b - a) + clear * (w - b)))
    text = text[:(w - 2) // 6]
    k = 2 if len(text) * 12 <= w - 8 and h >= 22 else 1                  # pixel size of the font
    ink = b'\x20\x20\x20\xff' if rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114 > 140000 else b'\xff' * 4  # dark on light
    x0, y0 = (w - len(text) * 6 * k + k) // 2, (h - 7 * k) // 2          # centred
    for i, ch in enumerate(text):
        for y, row in enumerate(FONT.get(ch, FONT[' '])):
            for x in range(5):
                if int(row, 32) >> (4 - x) & 1:
                    for yy in range(y0 + y * k, y0 + y * k + k):
                        for xx in range(x0 + (i * 6 + x) * k, x0 + (i * 6 + x) * k + k):
                            if 0 <= xx < w and 0 <= yy < h: rows[yy][1 + xx * 4:5 + xx * 4] = ink
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(b''.join(map(bytes, rows)), 9)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)

if __name__ == '__main__':
    paths, skipped = collect()
    made, words = 0, labels(paths)
    for p in sorted(paths):
        if '-n' in sys.argv: print(p, spec(p, paths)[:3], words.get(p, '')); continue
        redo = '--buttons' in sys.argv and (p in words or spec(p, paths)[:2] == (120, 50))
        if redo or not os.path.exists(os.path.join(ASSETS, p)):
            png(os.path.join(ASSETS, p), *spec(p, paths), words.get(p, '')); made += 1
    for f, a in sorted(set(skipped)): print('skipped', f, '|', a, file=sys.stderr)
    print(len(paths), 'paths,', made, 'written,', len(set(skipped)), 'loads skipped', file=sys.stderr)
