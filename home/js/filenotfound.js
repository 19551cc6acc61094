alert('The uploaded file was not found.');
