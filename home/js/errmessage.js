function errmessage(oField, sText) { alert(sText); oField.focus(); return false; }
