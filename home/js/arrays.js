function addOption(oList, sText) { for (var i = 0; i < oList.options.length; i++) { if (oList.options[i].value.toLowerCase() == sText.toLowerCase()) return; } oList.options[oList.options.length] = new Option(sText, sText); }
function removeSelected(oList) { for (var i = oList.options.length - 1; i >= 0; i--) { if (oList.options[i].selected) oList.options[i] = null; } }
function selectAll(oList) { for (var i = 0; i < oList.options.length; i++) oList.options[i].selected = true; }
