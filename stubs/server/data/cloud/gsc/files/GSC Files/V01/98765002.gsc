;MAGNA3 heating constant pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 02
1E: 03
2C: 01
����
14: GSC_V01
15: 98765002
16: MAGNA3 heating constant pressure
@@@@
2A: 00C8
