alert('The changes could not be saved.');
