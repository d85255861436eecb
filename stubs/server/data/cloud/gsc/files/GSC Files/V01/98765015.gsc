;MAGNA3 32-100 heating Constant pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 15
1E: 03
2C: 03
2D: 00
����
14: GSC_V01
15: 98765015
16: MAGNA3 32-100 heating Constant pressure
@@@@
2A: 00E6
