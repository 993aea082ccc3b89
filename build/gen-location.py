#!/usr/bin/python3
# Writes src/main/assets/location/location<NNN>.bin and src/main/java/phone/location/AreaCodeTable.java
# from libphonenumber's Chinese (+86) geocoding and carrier data (Apache-2.0), as Debian's
# python3-phonenumbers package ships it (apt-get install python3-phonenumbers; run with /usr/bin/python3).
# Record format: see PhoneLocator (big-endian 16 bits: city index in bits 0-8, carrier code in bits 9-14).
import os, struct
from phonenumbers.geodata import GEOCODE_DATA
from phonenumbers.carrierdata import CARRIER_DATA

base = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
zh = lambda data: {k[2:]: v['zh'] for k, v in data.items() if k.startswith('86') and 'zh' in v}
geo, car = zh(GEOCODE_DATA), zh(CARRIER_DATA)
mobile = {k: v for k, v in geo.items() if k[0] == '1' and len(k) >= 3}
landline = sorted(('0' + k, v) for k, v in geo.items() if k[0] != '1' or k == '10')
carriers = {'中国移动': 0x0, '中国联通': 0x200, '中国电信': 0x400}  # others: 0x3C00, unknown carrier
cities = ['中国'] + sorted(set(mobile.values()))  # index 0: no city known for the block
assert len(cities) <= 512
index = {c: i for i, c in enumerate(cities)}
provinces = [p for p in ('北京 天津 上海 重庆 河北 山西 内蒙古 辽宁 吉林 黑龙江 江苏 浙江 安徽 福建 江西 山东 河南 '
                         '湖北 湖南 广东 广西 海南 四川 贵州 云南 西藏 陕西 甘肃 青海 宁夏 新疆').split()
             if any(c.startswith(p) for c in cities)]
codes = [c for c, _ in landline]
assert not any(a != b and b.startswith(a) for a in codes for b in codes)

def longest(table, number):
    for n in range(len(number), 1, -1):
        if number[:n] in table:
            return table[number[:n]]
    return None

os.makedirs(os.path.join(base, 'src/main/assets/location'), exist_ok=True)
for head in range(130, 200):
    h = str(head)
    if not any(k.startswith(h) for k in mobile) and longest(car, h) is None:
        continue
    out = bytearray()
    for sect in range(10000):
        number = h + '%04d' % sect
        city, carrier = longest(mobile, number), longest(car, number)
        out += struct.pack('>H', index.get(city, 0) | carriers.get(carrier, 0x3C00))
    with open(os.path.join(base, 'src/main/assets/location/location%s.bin' % h), 'wb') as f:
        f.write(out)

def rows(items, width):
    lines = ['']
    for item in items:
        lines[-1:] = [lines[-1] + ', ' + item] if lines[-1] and len(lines[-1] + item) < width else \
            ([lines[-1], item] if lines[-1] else [item])
    return ',\n'.join('            ' + line for line in lines)

q = lambda s: '"%s"' % s
java = '''package phone.location;

/**
 * Names for the location lookups. cityNames is indexed by the low 9 bits of a record in
 * assets/location/location<NNN>.bin; landline area codes are looked up by findAreaName;
 * provinceNames are the names an area rule may use. Written by build/gen-location.py from
 * libphonenumber's Chinese geocoding data.
 */
public class AreaCodeTable {
    public static final String[] provinceNames = {
%s
    };

    /**
     * Index 0, "中国", stands for a block with no city in the data.
     */
    public static final String[] cityNames = {
%s
    };

    /**
     * Area code (with the leading 0) followed by its area name.
     */
    private static final String[] areaCodes = {
%s
    };

    /**
     * The area of a number starting with 0, or "" when its area code is unknown.
     */
    public static String findAreaName(String number) {
        for (int i = 0; i < areaCodes.length; i += 2) {
            if (number.startsWith(areaCodes[i])) return areaCodes[i + 1];
        }
        return "";
    }
}
''' % (rows([q(p) for p in provinces], 60), rows([q(c) for c in cities], 60),
       rows(['%s, %s' % (q(c), q(n)) for c, n in landline], 60))
with open(os.path.join(base, 'src/main/java/phone/location/AreaCodeTable.java'), 'w', encoding='utf-8') as f:
    f.write(java)
