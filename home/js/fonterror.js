alert('The printer font list PRTFONTS.JTN is missing or empty.');
