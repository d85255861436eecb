;MAGNA3 32-100 heating AUTOADAPT, night reduction
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 05
1E: 05
2C: 03
2D: 01
����
14: GSC_V01
15: 98765005
16: MAGNA3 32-100 heating AUTOADAPT, night reduction
@@@@
2A: 0082
