alert('The password has expired.');
