alert('No session type is licensed.');
