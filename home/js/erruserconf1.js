alert('The old users file Users.JTN could not be read.');
