#!/usr/bin/env python3
# Stand-in for the maker's data editor: writes the binary files the client reads with
# meltera.rt.IRWFile (int32 little-endian; a string is an int32 byte length then UTF-8), in
# their plainest working form, under src/main/assets. Readers: game/data/DStory, DMFrame,
# DBattle, DSMS, DFileList/DFile. Picture paths the data names are appended to
# stubs/art-extra.txt (run stubs/art.py afterwards to make their placeholders).
import os, struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = ROOT + '/src/main/assets/'
i32 = lambda v: struct.pack('<i', v)
s = lambda t: i32(len(t.encode('utf-8'))) + t.encode('utf-8')
BOY = '男友A'  # in the cof's cof_face, so RF.getFace finds game/face/face_boy_1.png

def write(path, data):
    os.makedirs(os.path.dirname(ASSETS + path), exist_ok=True)
    open(ASSETS + path, 'wb').write(data)

# DStory: name, maps{name, id, events{code, argc, argv...}}
def ev(code, *argv): return i32(code) + i32(len(argv)) + b''.join(s(a) for a in argv)
def story(name, maps): return s(name) + i32(len(maps)) + b''.join(
    s(n) + i32(i) + i32(len(es)) + b''.join(es) for i, n, es in maps)
pic = lambda p: ev(400, '1', p, '0', '0', '100', '100', '255')      # slot 1, top-left, 100 %, opaque
heart = lambda kind, pts: ev(601, str(kind), str(pts))             # adds pts to the story score

MAIN_STORY = [
    (1, '序章', [  # SStory(null,2) after a character is made; its end goes to SMain
        ev(501, 'bgm/bgm_map.mp3', '75'), pic('bg/street.jpg'),
        ev(100, '', '新的生活从今天开始。'), ev(100, BOY, '你好，你就是新来的练习生\\p吗？'),
        ev(201, '60'), ev(101, '是的，请多指教！', '你是谁？'),
        ev(103), ev(100, BOY, '很高兴认识你。'),
        ev(103), ev(100, BOY, '我是这里的前辈，以后多关照。'), ev(102),
        ev(401, '1'), ev(505, '60')]),
    (2, '街角相遇', [  # stage type 1; each branch scores >= 100 so the stage is cleared
        pic('bg/cafe.jpg'), ev(100, BOY, '又见面了，要一起喝杯咖啡吗？'),
        ev(101, '好啊！', '下次吧。'),
        ev(103), ev(100, BOY, '太好了！'), heart(1, 250),
        ev(103), ev(100, BOY, '那下次一定哦。'), heart(2, 100), ev(102), ev(401, '1')]),
    (3, '练习室', [  # stage type 1 using every other event group that IEventList dispatches
        pic('bg/room.jpg'), ev(504, 'bgs/rain.mp3', '60'), ev(301, '2'),   # rain sound, rain
        ev(105, '提示', '练习能提升你的实力'),
        ev(403, '1', 'half/boy_120_40.png', '1000', '1000', '255', '1'),    # half: slot 1, expression 1
        ev(100, BOY, '下雨了，还在练习吗？'), ev(405, '1', '2'), ev(413, '1', '0', '0', '110'),
        ev(404, '1', '40', '1000', '200', '20'), ev(302, '5', '4', '0', '30'),  # half moves, screen shakes
        ev(304, '3', '4', '0', '20'), ev(303, '255,255,255', '20'), ev(502, 'se/ding.mp3', '80'),
        ev(410, '2'), ev(100, '\\p', '它也来陪我练习了。'), ev(411, '2'),  # the equipped pet in pic slot 2
        ev(420, '3', 'anim/star', '2', '180', '300', '0', '255', '5', '1'), ev(434, '3', '10'),
        ev(422, '3', '200', '260', '20', '200', '20'), ev(201, '20'), ev(433, '3'), ev(421, '3'),
        ev(402, '1', '0', '0', '100', '100', '200', '20'), ev(412, '0', '0', '10'),
        ev(503, 'voice/hi.mp3', '80'), ev(406, '1'), ev(301, '5'), ev(506), ev(507), ev(508),
        ev(100, '\\p', '今天也要努力练习！'), heart(1, 150), ev(401, '1')]),
    (4, '特典·他的视角', [ev(100, BOY, '那天在街角遇到的人，是个怎样的人呢……'), heart(1, 300)]),
]
DATE_STORY = [(i, n, [pic('bg/park.jpg'), ev(100, BOY, t), heart(1, 300), ev(401, '1')])
              for i, n, t in [(1, '上篇', '今天天气真好。'), (2, '中篇', '要不要去那边走走？'), (3, '下篇', '下次再一起出来吧。')]]

# DMFrame: name, sheels{name, chaps{name, stages{id, name, type, typeId, times, tl, item, who, placeID}}}
def stage(id, name, type, tid, item='3,13', times=10, tl=5):
    return i32(id) + s(name) + i32(type) + i32(tid) + i32(times) + i32(tl) + s(item) + s(BOY) + i32(0)
def frame(name, sheels): return s(name) + i32(len(sheels)) + b''.join(
    s(sn) + i32(len(chaps)) + b''.join(s(cn) + i32(len(st)) + b''.join(st) for cn, st in chaps)
    for sn, chaps in sheels)

# Chapter 1 has 8 stages: SMission's tutorial (teachIndex[0] steps 2..59) points at stages 0..7,
# with an SMS first, a story with a choice second and a single battle fourth; the last stage of a
# chapter is its special stage (ftmis).
MFRAME = frame('job1', [('第一篇', [
    ('第一章', [stage(1, '初次联系', 0, 1), stage(2, '街角相遇', 1, 2), stage(3, '热门微博', 3, 2, 'c1'),
               stage(4, '选秀初赛', 2, 1), stage(5, '双人对决', 4, 2, '3,e1242'), stage(6, '练习室', 1, 3),
               stage(7, '深夜短信', 0, 3), stage(8, '特典·他的视角', 1, 4, '3:2', 1)]),
    ('第二章', [stage(9, '后台', 1, 3), stage(10, '特典·舞台之后', 1, 4, '13', 1)])])])
# Date frame: sheel = date level (seven, of 2,3,3,4,4,4,4 dates as DDate.getbfb counts), chapter =
# one date ("title|text"), its 3 stages = parts 上/中/下 (typeId -> DStory_date map); item = the 3
# piece texts split by "|" (ODateMain).
DATE_CHAPS = [[('初次约会|在咖啡馆的第一次约会', ['咖啡馆', '聊天', '道别']),
               ('公园散步|午后一起去公园', ['公园', '长椅', '夕阳'])]] + [
    [('约会%d-%d|好感度%d的第%d次约会' % (l, c, l, c), ['相见', '同行', '道别']) for c in range(1, n + 1)]
    for l, n in zip(range(2, 8), (3, 3, 4, 4, 4, 4))]
MFRAME_DATE = frame('date1', [('好感度Lv%d' % (l + 1), [(cn, [
    stage(c * 3 + k + 1, n, 1, k + 1, '碎片一|碎片二|碎片三', 1, 8) for k, n in enumerate(names)])
    for c, (cn, names) in enumerate(chaps)]) for l, chaps in enumerate(DATE_CHAPS)])

# DSMS: name, maps{who, id, events{type, wait, msg, ndif, difs{msg, add, level}}}
def sms(name, maps): return s(name) + i32(len(maps)) + b''.join(
    s(who) + i32(id) + i32(len(es)) + b''.join(es) for id, who, es in maps)
def msg(text, wait=1): return i32(0) + i32(wait) + s(text) + i32(0)   # type 0: incoming
def reply(*difs):                                                       # type 1: reply choice
    return i32(1) + i32(0) + s('') + i32(len(difs)) + b''.join(s(m) + i32(a) + i32(l) for m, a, l in difs)
MSMS = sms('job1', [
    (1, BOY, [msg('你好，我是' + BOY + '。'), msg('今天在街上撞到你了，真不好意思\\emo[smile]', 2),
              reply(('没关系，你也没事吧？', 150, 1), ('下次小心点。', 60, 2), ('\\z', 0, 0)),
              msg('\\g对方正在输入'), msg('那就好，改天请你喝咖啡！'),
              reply(('好呀，一言为定！', 150, 1), ('再说吧。', 60, 2))]),
    (2, BOY, [msg('\\svid[' + BOY + ']今天的排练好累，但是很开心！'), msg('\\vid[路人甲]加油！'),
              msg('\\dz[25]', 0), reply(('期待你的演出！', 150, 1), ('注意休息。', 100, 2)),
              msg('\\vid[' + BOY + ']谢谢大家的支持！')]),
    (3, BOY, [msg('睡了吗？'), reply(('还没，怎么了？', 150, 1), ('\\z', 0, 0)), msg('没什么，晚安。')]),
])

# DBattle: n, {id, name, sex, who, hp, speed, watk, wdef, fatk, fdef, project (0..3), scene (0/1)}
def battle(id, name, sex, hp, speed, watk, wdef, fatk, fdef, project, scene):
    return i32(id) + s(name) + i32(sex) + s(BOY) + b''.join(i32(v) for v in (hp, speed, watk, wdef, fatk, fdef, project, scene))
MBATTLE = i32(2) + battle(1, '选秀初赛', 0, 30, 10, 10, 5, 10, 5, 0, 0) + battle(2, '双人对决', 1, 40, 10, 12, 6, 12, 6, 1, 1)

# Asset paths the data makes the client load (beyond what stubs/art.py finds in the code).
PATHS = ['game/story/bg/' + p for p in ('street.jpg', 'cafe.jpg', 'room.jpg', 'park.jpg')] + [
    'game/face/face_boy_1.png',                                    # who = BOY (cof_face)
    'game/story/half/boy_120_40.png', 'game/story/half/boy_1.png', 'game/story/half/boy_2.png'] + [
    'game/story/half/exp%d_%d.png' % (e, i) for e in (1, 2) for i in range(3)] + [  # halves (403/405)
    'game/story/anim/star(%d).png' % i for i in range(3)] + [     # animation frames (420)
    'game/pet/petAnim/anim_1/stand_0.png',                         # the equipped pet (410)
    'res/mission/emo/smile.png'] + [                               # \emo[smile]
    'res/mission/icon_%d.png' % t for t in range(4)] + [           # stage type icons (4..6 are literals)
    'res/mission/message/score_%d.png' % l for l in range(3)] + [  # DIf.level / 601 kinds
    'res/battle/anim/1_call_%d.png' % i for i in range(4)] + [     # battle 2: sex 1, project 1 (call)
    'res/date/main/chip_%d.png' % i for i in (1, 2, 3)] + ['res/date/chip_%d.png' % i for i in (1, 2, 3)]

if __name__ == '__main__':
    job = 'game/data/job1/'
    write(job + 'DStory.cdgame', story('job1', MAIN_STORY))
    write(job + 'DStory_date.cdgame', story('date1', DATE_STORY))
    write(job + 'MFrame.mbf', MFRAME)
    write(job + 'MFrame_date.mbf', MFRAME_DATE)
    write(job + 'MSms.mbf', MSMS)
    write(job + 'MBattle.mbf', MBATTLE)
    blob = b'resdata placeholder\n'                                 # the one file the list names
    write('pack/resdata.r', blob)
    write('pack/fmap.b', s('CDLIST') + i32(1) + i32(1) + s('readme.txt') + i32(0) + i32(0) + i32(len(blob)))
    extra = ROOT + '/stubs/art-extra.txt'
    have = set(open(extra, encoding='utf-8').read().split()) if os.path.exists(extra) else set()
    with open(extra, 'a', encoding='utf-8') as f:
        if not have: f.write('# asset paths for stubs/art.py, one a line (from data.py and the server cof)\n')
        f.writelines(p + '\n' for p in PATHS if p not in have)
