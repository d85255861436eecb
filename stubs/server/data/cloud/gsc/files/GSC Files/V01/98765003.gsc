;MAGNA3 hot water constant pressure
;255
<1.10>
0A: 98
0B: 76
0C: 50
0D: 03
1E: 03
2C: 02
����
14: GSC_V01
15: 98765003
16: MAGNA3 hot water constant pressure
@@@@
2A: 012C
