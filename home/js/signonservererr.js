alert('The password could not be checked on the host.');
