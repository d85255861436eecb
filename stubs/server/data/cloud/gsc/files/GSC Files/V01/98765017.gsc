;MAGNA3 25-80 heating Constant curve
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 17
1E: 04
2C: 02
2D: 00
����
14: GSC_V01
15: 98765017
16: MAGNA3 25-80 heating Constant curve
@@@@
2A: 0064
