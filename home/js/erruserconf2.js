alert('The new user files could not be saved.');
