# Writes the game's placeholder resources into src/main/resources: flat-colour PNGs, the
# '|'-separated dialogue scripts (4-byte big-endian length + UTF-8) and short MIDI tracks.
# Run from the project root: python3 tools/make_resources.py
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

IMAGES = {  # name: (width, height, colour)
    'isound': (153, 29, 0x406080), 'LOGO': (240, 320, 0x804020), 'yandou': (19, 18, 0xa0a0a0),
    'xzk': (115, 39, 0x6080a0), 'caidanzi': (70, 99, 0xc0a060), 'jiantou2': (16, 14, 0xe0e040),
    'down': (19, 12, 0xe0e040), 'rightmenu': (53, 52, 0x608060), 'headkuang': (54, 54, 0x8080c0),
    'roomzi': (70, 76, 0xc0a060), 'dati': (106, 157, 0xd0c090), 'kuangback': (107, 39, 0x6080a0),
    'xiansuokuang': (16, 9, 0x40a040), 'shouce': (53, 52, 0x608060), 'b2': (240, 320, 0x705030),
    'b2yan': (12, 3, 0xc0c0c0), 'b2caidan': (53, 39, 0xc0a060), 'heroman': (70, 44, 0x303060),
    'hero': (85, 123, 0x202050), 'mantanzhang': (16, 41, 0x505020), 'manpolice': (20, 41, 0x203070),
    'room4': (240, 320, 0x506070), 'room4down': (240, 320, 0x605050), 'room4jinzi': (28, 15, 0xa0c0e0),
    'room4shui': (27, 7, 0x4060c0), 'tool44': (20, 9, 0x909030), 'room4mifire': (12, 8, 0xe06020),
    'yundia': (14, 12, 0xe0e0e0), 'yiwen': (4, 9, 0xe0e040), 'tool4': (72, 28, 0x909030),
    'room4bigzhi': (25, 16, 0xe0e0d0), 'shizijia': (29, 26, 0xc0c040), 'hzjb': (33, 42, 0x808080),
    'num': (42, 8, 0xe0e0e0), 'redpassword': (26, 27, 0xc03030), 'room1bashou': (46, 16, 0x808040),
    'toolback': (219, 65, 0x6080a0), 'tool1': (87, 26, 0x909030), 'tool2': (61, 20, 0x909030),
    'tool3': (43, 19, 0x909030), 'tool11': (87, 26, 0x909030), 'tool22': (61, 20, 0x909030),
    'sp': (160, 80, 0x4080c0), 'flash': (160, 80, 0xc08040), 'anykey1': (100, 16, 0xe0e0e0),
    'pre1': (160, 120, 0x607080), 'gameoverimg': (120, 40, 0xc03030), 'kuang8': (240, 59, 0xe0d8b0),
    'corner': (20, 20, 0x8080c0), 'shouce1': (60, 50, 0xd0c090), 'shouce4': (174, 110, 0xd0c090),
    'yingzi': (18, 6, 0x202020), 'room4chuang': (30, 45, 0x805030), 'room4szhi': (40, 30, 0x806040),
    'room1baoxiangui1': (67, 60, 0x806040), 'tanzhang': (88, 92, 0x5070a0), 'fems': (88, 92, 0x70a050),
    'police': (88, 92, 0x3050c0), 'laoban': (88, 92, 0xa07050),
}
for i in range(6):
    IMAGES['xiansuo%d' % i] = (90, 110, 0xd0d0a0)


def png(w, h, rgb):
    row = b'\0' + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi(notes):
    track = b''
    for n in notes:
        track += b'\x00\x90' + bytes([n, 96]) + b'\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def script(lines):
    data = '|'.join(lines).encode('utf-8')
    return struct.pack('>I', len(data)) + data


# Who speaks each line: the portrait the code shows for that line index (T inspector, H Holmes,
# P police, B bar owner), where a line keeps the portrait of the line before it when the code
# loads none for it; the rest is narration.
SPEAKER = {'T': '探长', 'H': '福尔摩斯', 'P': '警察', 'B': '老板', 'N': '旁白'}


def speakers(count, default='N', **who):
    return [next((k for k, v in who.items() if i in v), default) for i in range(count)]


SCRIPTS = {
    'gamekaipian': speakers(20, T=[0, 1, 4, 5, 8, 9, 10, 12, 13, 16, 17, 18], H=[2, 3, 6, 7, 11, 14, 15, 19]),
    'gameover': speakers(46, T=[0, 3, 6, 9, 13, 18, 23, 25, 26, 30, 31, 34, 38, 39, 41],
                         H=[1, 4, 8, 11, 12, 14, 15, 21, 22, 24, 27, 28, 32, 33, 35, 36, 40, 42, 43]),
    'r4diabin': speakers(18, T=[0, 1, 2, 5, 6, 9, 10, 11, 13, 15, 16], H=[3, 4, 8, 12, 14, 17]),
    'r4jingcha': speakers(12, H=[0, 1, 5, 8, 11], P=[2, 3, 4, 6, 7, 9, 10]),
    'r4jingzi': speakers(7, 'H', T=[3]),
    'r4yanhe': speakers(6, H=[0, 1, 4, 5], T=[3]),
    'r4siren': speakers(7, H=[2, 3, 5], T=[0, 1, 4]),
    'r4mima': speakers(5, 'H'),
    'r4midao': speakers(7, H=[0, 1], T=[2, 3, 4], P=[6]),
    'r4tuili': speakers(24, T=[0, 1, 6, 7, 10, 11, 15, 19, 22], H=[2, 3, 4, 8, 9, 12, 13, 16, 17, 20, 21, 23]),
    'r5kaibian': speakers(15, T=[0, 1, 2, 5, 6, 9, 10, 11], H=[3, 4, 7, 8, 14], B=[12, 13]),
    'r5yugaohan': speakers(41, T=[1, 2, 8, 24, 27, 33], H=[3, 5, 6, 16, 17, 23, 25, 26, 28, 30, 31, 35, 36, 38],
                           B=[0, 4, 9, 10, 11, 20, 21, 22, 29, 34, 37, 40]),
    'r5kai': speakers(11, T=[0, 3, 7, 10], H=[1, 2, 4, 5, 8, 9]),
    'r5yugao': speakers(7, 'H'),
    'r5tuili': speakers(12, 'H'),
}

def main():
    os.makedirs(os.path.join(OUT, 'mapbin'), exist_ok=True)
    for name, (w, h, rgb) in IMAGES.items():
        open(os.path.join(OUT, name + '.png'), 'wb').write(png(w, h, rgb))
    for i, notes in ((1, [60, 64, 67, 72]), (2, [57, 60, 64, 69]), (4, [55, 59, 62, 67])):
        open(os.path.join(OUT, 'music%d.mid' % i), 'wb').write(midi(notes))
    for name, who in SCRIPTS.items():
        lines = ['%s：第%d句。' % (SPEAKER[c], i + 1) for i, c in enumerate(who)]
        open(os.path.join(OUT, 'mapbin', name + '.bin'), 'wb').write(script(lines))


main()
