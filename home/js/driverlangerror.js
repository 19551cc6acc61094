alert('The printer driver language list prtLang.jtn is missing or empty.');
