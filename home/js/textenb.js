function textstate(oField) { oField.readOnly = false; }
