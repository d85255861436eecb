;MAGNA3 25-80 heating Proportional pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 11
1E: 01
2C: 02
2D: 00
����
14: GSC_V01
15: 98765011
16: MAGNA3 25-80 heating Proportional pressure
@@@@
2A: 00AA
