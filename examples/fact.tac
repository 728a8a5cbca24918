VAR i
GOTO main
fact:
FPARAM n
VAR t
GT n 1 recurse
ASSIGN 1 fact
RETURN
recurse:
SUB n 1 t
APARAM t
CALL fact
MULT n fact fact
RETURN
main:
ASSIGN 1 i
loop:
APARAM i
CALL Write
APARAM i
CALL fact
APARAM fact
CALL WriteLn
ADD i 1 i
LE i 5 loop
