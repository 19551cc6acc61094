alert('Wrong password.');
