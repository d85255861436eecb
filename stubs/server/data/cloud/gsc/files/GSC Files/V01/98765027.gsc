;MAGNA3 32-100 domestic hot water Constant pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 27
1E: 03
2C: 03
2D: 00
����
14: GSC_V01
15: 98765027
16: MAGNA3 32-100 domestic hot water Constant pressure
@@@@
2A: 00E6
