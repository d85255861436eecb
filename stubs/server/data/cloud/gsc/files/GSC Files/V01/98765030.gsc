;MAGNA3 32-100 domestic hot water Constant curve
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 30
1E: 04
2C: 03
2D: 00
����
14: GSC_V01
15: 98765030
16: MAGNA3 32-100 domestic hot water Constant curve
@@@@
2A: 006E
