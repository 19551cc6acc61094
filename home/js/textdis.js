function textstate(oField) { oField.readOnly = true; }
