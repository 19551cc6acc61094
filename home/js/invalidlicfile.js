alert('The licence key in the file is not valid.');
