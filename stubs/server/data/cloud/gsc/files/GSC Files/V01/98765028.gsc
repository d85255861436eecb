;MAGNA3 25-40 domestic hot water Constant curve
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 28
1E: 04
2C: 01
2D: 00
����
14: GSC_V01
15: 98765028
16: MAGNA3 25-40 domestic hot water Constant curve
@@@@
2A: 005A
