alert('Signing in from this address is not allowed.');
