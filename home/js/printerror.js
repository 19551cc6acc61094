alert('The host printer list hstprnt.lst is missing or empty.');
