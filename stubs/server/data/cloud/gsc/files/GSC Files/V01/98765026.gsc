;MAGNA3 25-80 domestic hot water Constant pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 26
1E: 03
2C: 02
2D: 00
����
14: GSC_V01
15: 98765026
16: MAGNA3 25-80 domestic hot water Constant pressure
@@@@
2A: 00DC
