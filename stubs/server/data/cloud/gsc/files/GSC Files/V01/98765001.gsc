;MAGNA3 25-40 heating AUTOADAPT, night reduction
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 01
1E: 05
2C: 01
2D: 01
����
14: GSC_V01
15: 98765001
16: MAGNA3 25-40 heating AUTOADAPT, night reduction
@@@@
2A: 006E
