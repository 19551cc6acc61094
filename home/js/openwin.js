function openwindow() { if (top.helpwin) { top.helpwin.focus(); } else { window.open('/Help/base.htm', 'newWin', 'scrollbars=yes,status=yes,menubar=yes,toolbar=yes'); } }
