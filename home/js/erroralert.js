alert('The request could not be carried out.');
