;MAGNA3 25-40 heating Proportional pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 10
1E: 01
2C: 01
2D: 00
����
14: GSC_V01
15: 98765010
16: MAGNA3 25-40 heating Proportional pressure
@@@@
2A: 00A0
